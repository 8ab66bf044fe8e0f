/*
 * firstNonNull returns the value itself when it is set; only a null value yields the fallback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small helpers for possibly missing values.
 */
public final class ValueUtil {
    private ValueUtil() {
    }

    @NotNull
    public static <T> T firstNonNull(@Nullable T value, @NotNull T fallback) {
        return value != null ? value : fallback;
    }
}

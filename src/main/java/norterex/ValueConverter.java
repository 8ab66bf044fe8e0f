package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns a key into its value, or null when it has none.
 */
public interface ValueConverter {
    @Nullable
    Object convert(@NotNull Object key);
}

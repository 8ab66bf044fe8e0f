package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Checks on texts.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /** True for null and for a text of only white space. */
    public static boolean isEmpty(@Nullable String text) {
        return text == null || text.isBlank();
    }
}

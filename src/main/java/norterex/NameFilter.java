package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Filters what is typed or pasted into a ref name field: characters git never allows in a ref name
 * (white space, control characters, ~ ^ : ? * [ \) are dropped.
 */
final class NameFilter {
    private NameFilter() {
    }

    @NotNull
    static String filterText(@NotNull String text) {
        final StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c > ' ' && c != 127 && "~^:?*[\\".indexOf(c) < 0) {
                result.append(c);
            }
        }
        return result.toString();
    }
}

package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Shortens text with an ellipsis so it fits a width in pixels.
 */
final class TextFitter {
    static final TextFitter INSTANCE = new TextFitter();
    private static final String ELLIPSIS = "\u2026";

    private TextFitter() {
    }

    @NotNull
    String fit(@NotNull String text, int width, @NotNull GC gc) {
        if (gc.textExtent(text).x <= width) {
            return text;
        }
        int low = 0;
        int high = text.length();
        // largest prefix that fits together with the ellipsis
        while (low < high) {
            final int mid = (low + high + 1) / 2;
            if (gc.textExtent(text.substring(0, mid) + ELLIPSIS).x <= width) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return text.substring(0, low) + ELLIPSIS;
    }
}

package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;

/**
 * Colour arithmetic of the UI: blending a colour towards another, e.g. a background towards the
 * tint that marks a warning banner.
 */
public final class ColorUtils {
    /**
     * The warm yellow that banners about an unusual state are tinted with.
     */
    public static final RGB TINT = new RGB(255, 200, 0);

    private ColorUtils() {
    }

    /**
     * The colour ratio of the way from base to target: 0 gives base, 1 gives target.
     */
    @NotNull
    public static RGB blend(@NotNull Color base, @NotNull RGB target, double ratio) {
        return new RGB(mix(base.getRed(), target.red, ratio), mix(base.getGreen(), target.green, ratio),
                mix(base.getBlue(), target.blue, ratio));
    }

    private static int mix(int from, int to, double ratio) {
        return (int) Math.round(from + (to - from) * ratio);
    }
}

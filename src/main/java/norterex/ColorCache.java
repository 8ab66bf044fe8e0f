package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The colours the UI thread made from RGB values, one per value, kept for as long as the
 * display lives.
 */
public final class ColorCache {
    private final Map<RGB, Color> colors = new HashMap<>();

    @NotNull
    public Color getColor(@NotNull RGB rgb) {
        ApplicationThread.assertUiThread();
        return colors.computeIfAbsent(rgb, value -> new Color(Display.getCurrent(), value));
    }
}

package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colours of the current theme: key to "r,g,b" as in the theme files. {@link ThemeManager}
 * loads them; a key the theme lacks gives the list foreground of the display.
 */
public final class ThemeColors {
    /**
     * The log graph background before a theme is applied.
     */
    public static final RGB GRAPH_BACKGROUND = new RGB(255, 255, 255);

    private static final Map<String, RGB> values = new HashMap<>();
    private static final Map<RGB, Color> colors = new HashMap<>();

    /** A handle on the shared colours, as {@link ThemeManager#getColors()} hands it out. */
    ThemeColors() {
    }

    /**
     * Replaces the colours with those of the theme properties; values that don't parse are skipped.
     */
    public static synchronized void load(@NotNull Properties theme) {
        values.clear();
        for (String key : theme.stringPropertyNames()) {
            final RGB rgb = parse(theme.getProperty(key));
            if (rgb != null) {
                values.put(key, rgb);
            }
        }
    }

    @NotNull
    public static synchronized Color getColor(@NotNull String key, @NotNull Display display) {
        final RGB rgb = values.get(key);
        if (rgb == null) {
            return display.getSystemColor(org.eclipse.swt.SWT.COLOR_LIST_FOREGROUND);
        }
        return colors.computeIfAbsent(rgb, value -> new Color(display, value));
    }

    @Nullable
    static RGB parse(@Nullable String text) {
        if (text == null) {
            return null;
        }
        final String[] parts = text.trim().split("\\s*,\\s*");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new RGB(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

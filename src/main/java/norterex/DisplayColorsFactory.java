package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the colours of a display from colour settings: a key set there ("r,g,b") gives that
 * colour, any other the colour of the current theme ({@link ThemeColors}).
 */
public final class DisplayColorsFactory {
    private DisplayColorsFactory() {
    }

    @NotNull
    public static DisplayColors create(@NotNull ConfigNode colorSettings, @NotNull Display display) {
        return key -> {
            final RGB rgb = ThemeColors.parse(colorSettings.getString(key));
            return rgb != null ? new Color(display, rgb) : ThemeColors.getColor(key, display);
        };
    }
}

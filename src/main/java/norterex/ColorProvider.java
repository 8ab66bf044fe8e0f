package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Gives the color of a theme key, e.g. {@code key -> ThemeColors.getColor(key, display)}.
 */
@FunctionalInterface
public interface ColorProvider {
    @NotNull
    Color getColor(@NotNull String key);
}

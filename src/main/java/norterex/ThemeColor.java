package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A color of the theme, named by its theme key (e.g. "table.auxiliary.foregroundDark").
 */
public final class ThemeColor {
    @NotNull
    private final String key;

    public ThemeColor(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    /** The colour of the current theme for the control's display. */
    @NotNull
    public org.eclipse.swt.graphics.Color getColor(@NotNull org.eclipse.swt.widgets.Control control) {
        return ThemeColors.getColor(key, control.getDisplay());
    }
}

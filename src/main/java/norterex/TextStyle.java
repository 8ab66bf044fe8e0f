package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The style of a run of text in a {@link MessageSink}: its foreground color from the theme.
 */
public class TextStyle {
    @NotNull
    private final ThemeColor color;

    public TextStyle(@NotNull String colorKey) {
        this(new ThemeColor(colorKey));
    }

    public TextStyle(@NotNull ThemeColor color) {
        this.color = color;
    }

    @NotNull
    public ThemeColor getColor() {
        return color;
    }
}

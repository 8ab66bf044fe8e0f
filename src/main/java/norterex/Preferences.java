package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The user interface's distances at 100% scale, in pixels, as the views' layouts place their
 * controls with them (layouts multiply them by the display's scale factor).
 */
public final class Preferences {
    private static final Preferences INSTANCE = new Preferences(new Spacing(5, 5, 10));

    @NotNull
    private final Spacing spacing;

    private Preferences(@NotNull Spacing spacing) {
        this.spacing = spacing;
    }

    @NotNull
    public static Preferences getInstance() {
        return INSTANCE;
    }

    /** The margin around a view, the gap between controls and the indent of nested content. */
    @NotNull
    public Spacing getSpacing() {
        return spacing;
    }

    /** The margin around a view. */
    public int getMargin() {
        return spacing.margin;
    }

    /** The margin left and right of a panel's row of controls. */
    public int getHorizontalMargin() {
        return spacing.margin;
    }

    /** The margin above and below a panel's row of controls. */
    public int getVerticalMargin() {
        return spacing.margin;
    }
}

package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * A display with the facts about it that windows are laid out by (its DPI zoom).
 */
public final class DisplayWrapper {
    /** Review comment headers are bold ... */
    public static final boolean FONT = true;
    /** ... in this colour. */
    public static final String COLOR = "review.comment.foreground";
    /** Header and body styles of hosting comments. */
    public static final TextStyle HEADER_STYLE = new TextStyle("review.comment.foreground");
    public static final TextStyle BODY_STYLE = new TextStyle("table.foreground");

    private final Display display;

    private DisplayWrapper(@NotNull Display display) {
        this.display = display;
    }

    @NotNull
    public static DisplayWrapper wrap(@NotNull Display display) {
        return new DisplayWrapper(display);
    }

    @NotNull
    public Display getDisplay() {
        return display;
    }

    /**
     * The zoom of the primary monitor in percent (100 at 96 DPI).
     */
    public int getZoom() {
        return display.getPrimaryMonitor().getZoom();
    }
}

package norterex;

import org.eclipse.swt.widgets.Control;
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
    /** Secondary text beside a label (prefixes, remote URLs, dates, "based on"). */
    public static final TextStyle SECONDARY = new TextStyle("table.auxiliary.foreground");
    public static final TextStyle STYLE = SECONDARY;
    /** Commit counts of a branch ahead of / behind its tracked branch, and a missing base. */
    public static final TextStyle AHEAD = new TextStyle("branch.ahead.foreground");
    public static final TextStyle BEHIND = new TextStyle("branch.behind.foreground");
    public static final TextStyle MISSING = new TextStyle("branch.missing.foreground");
    /** The "[todo ...]" and "[done ...]" rebase step labels before a commit message in the graph. */
    public static final TextStyle todoStyle = new TextStyle("log.rebase.todo.foreground");
    public static final TextStyle doneStyle = new TextStyle("log.rebase.done.foreground");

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

    /**
     * Lets the control follow the display: it takes the display's system font, which the
     * platform sizes for the zoom.
     */
    public static void install(@NotNull Control control) {
        control.setFont(control.getDisplay().getSystemFont());
    }
}

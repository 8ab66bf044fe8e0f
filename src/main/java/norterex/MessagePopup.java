package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolTip;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A transient message shown near the mouse pointer or a control, e.g. why a drop does nothing.
 * One message at a time: showing another or clearing hides the previous one.
 */
public final class MessagePopup {
    @Nullable
    private ToolTip toolTip;
    @Nullable
    private String message;

    /**
     * Shows the message; autoHide lets the tooltip close by itself after a while.
     */
    public void show(@NotNull String text, @NotNull Placement placement, boolean autoHide, @NotNull Control control,
                     @NotNull MessageKind kind) {
        clear();
        message = text;
        final int icon = switch (kind) {
            case WARNING -> SWT.ICON_WARNING;
            case ERROR -> SWT.ICON_ERROR;
            default -> SWT.ICON_INFORMATION;
        };
        final ToolTip tip = new ToolTip(control.getShell(), SWT.BALLOON | icon);
        tip.setMessage(text);
        tip.setAutoHide(autoHide);
        final Point location = placement == Placement.CURSOR
                ? control.getDisplay().getCursorLocation()
                : control.toDisplay(0, control.getSize().y);
        tip.setLocation(location);
        tip.setVisible(true);
        toolTip = tip;
    }

    /** Hides the message shown last. */
    public void clear() {
        if (toolTip != null && !toolTip.isDisposed()) {
            toolTip.dispose();
        }
        toolTip = null;
        message = null;
    }

    /** The message shown now, or null. */
    @Nullable
    public String getMessage() {
        return message;
    }
}

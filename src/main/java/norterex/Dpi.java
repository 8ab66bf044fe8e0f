package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Display helpers: the whole-number scale of the screen (1 at 96 dpi), clipboard text, the
 * controls below a composite and raising a shell.
 */
public final class Dpi {

    private Dpi() {
    }

    /** The screen's scale as a whole number, at least 1 (2 at 192 dpi). */
    public static int getScale(@NotNull Control control) {
        return Math.max(1, Math.round(control.getDisplay().getDPI().y / 96f));
    }

    public static int getScaleFactor(@NotNull Control control) {
        return getScale(control);
    }

    public static int scaleFactor(@NotNull Control control) {
        return getScale(control);
    }

    public static void copyToClipboard(@NotNull String text, @NotNull Display display) {
        final Clipboard clipboard = new Clipboard(display);
        try {
            clipboard.setContents(new Object[]{text}, new Transfer[]{TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }

    /** The children of the composite in order, each followed by its descendants when recursive. */
    @NotNull
    public static List collectControls(@NotNull Composite composite, boolean recursive) {
        final List<Control> result = new ArrayList<>();
        for (Control child : composite.getChildren()) {
            result.add(child);
            if (recursive && child instanceof Composite) {
                result.addAll(collectControls((Composite) child, true));
            }
        }
        return result;
    }

    /** Restores a minimized shell and brings it in front of the other windows. */
    public static void moveToFront(@NotNull Shell shell) {
        if (shell.getMinimized()) {
            shell.setMinimized(false);
        }
        shell.setActive();
        shell.moveAbove(null);
    }
}

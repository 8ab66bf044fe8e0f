package norterex;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modal message boxes: a title, a message and optional details below it. The id names the
 * message in the log. Dialogs are modal to the window of the UI context; a context of no window
 * gives a box of its own. The flag before the context (true for errors of the program itself) is
 * accepted for callers; these plain boxes show every message alike.
 */
public final class MessageDialogs {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.dialogs");

    private MessageDialogs() {
    }

    /** An information box. */
    public static void show(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable String details, boolean detailsFromProgram, @NotNull UiContext context) {
        open(id, SWT.ICON_INFORMATION | SWT.OK, title, message, details, null, context);
    }

    /** An information box. */
    public static void showMessage(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable String details, boolean detailsFromProgram, @NotNull UiContext context) {
        open(id, SWT.ICON_INFORMATION | SWT.OK, title, message, details, null, context);
    }

    public static void showWarning(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable String details, boolean detailsFromProgram, @NotNull UiContext context) {
        open(id, SWT.ICON_WARNING | SWT.OK, title, message, details, null, context);
    }

    public static void showError(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable String details, boolean detailsFromProgram, @NotNull UiContext context) {
        open(id, SWT.ICON_ERROR | SWT.OK, title, message, details, null, context);
    }

    /**
     * A question with the button okLabel and Cancel; true when the user chose okLabel.
     */
    public static boolean confirm(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable String details, @NotNull String okLabel, boolean detailsFromProgram, @NotNull UiContext context) {
        return open(id, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL, title, message, details, okLabel, context) == SWT.OK;
    }

    /**
     * Called from another thread, the box is shown on the UI thread and waited for; Cancel when
     * the display is gone.
     */
    private static int open(String id, int style, String title, String message, @Nullable String details, @Nullable String okLabel, UiContext context) {
        if (!ApplicationThread.isCurrent()) {
            return ApplicationThread.syncCall(() -> open(id, style, title, message, details, okLabel, context), SWT.CANCEL);
        }
        final String text = details != null ? message + "\n\n" + details : message;
        LOG.info(id + ": " + text);
        final Shell parent = context instanceof ShellContext && !((ShellContext) context).getShell().isDisposed()
                ? ((ShellContext) context).getShell() : null;
        final Shell owner = parent != null ? parent : new Shell(Display.getCurrent());
        try {
            final MessageBox box = new MessageBox(owner, style | SWT.APPLICATION_MODAL);
            box.setText(title);
            box.setMessage(text);
            if (okLabel != null) {
                box.setButtonLabels(Map.of(SWT.OK, okLabel));
            }
            return box.open();
        } finally {
            if (parent == null) {
                owner.dispose();
            }
        }
    }
}

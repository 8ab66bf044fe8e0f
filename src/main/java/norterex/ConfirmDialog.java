/*
 * Shows an application-modal SWT MessageBox with OK and Cancel buttons, labelled by the caller,
 * and runs a callback only when OK is chosen. The box is owned by the context's shell when the
 * context is a ShellContext whose shell is not disposed; otherwise it is owned by a temporary
 * shell that is disposed after the box closes. Each showing is logged with the dialog's id and
 * message before the box opens.
 */
package norterex;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A question with a confirming button and a cancel button over a window; the callback runs only
 * when the user confirms.
 */
public final class ConfirmDialog {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.dialog");

    /**
     * Style bits ORed with the OK, CANCEL and modal bits of the box.
     */
    private final int kind;
    private final String id;
    private final String title;
    private final String message;
    private final String details;
    private final String okLabel;
    private final String cancelLabel;
    private final UiContext uiContext;

    public ConfirmDialog(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable String details, @NotNull String okLabel,
                         boolean detailsFromProgram, @NotNull UiContext uiContext) {
        // The short form uses the question icon and keeps the default cancel text.
        this(CacheCleaner.QUESTION, id, title, message, details, okLabel, null, detailsFromProgram, uiContext);
    }

    /**
     * kind is the system icon shown (CacheCleaner.QUESTION, ...); a null cancelLabel keeps
     * "Cancel".
     */
    public ConfirmDialog(int kind, @NotNull String id, @NotNull String title, @NotNull String message, @Nullable String details, @NotNull String okLabel,
                         @Nullable String cancelLabel, boolean detailsFromProgram, @NotNull UiContext uiContext) {
        this.kind = kind;
        this.id = id;
        this.title = title;
        this.message = message;
        this.details = details;
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
        this.uiContext = uiContext;
    }

    /**
     * Asks on the UI thread; the callback is called when the user confirms.
     */
    public void show(@NotNull Callback callback) {
        // Checked first because SWT widgets must be created on the UI thread.
        ApplicationThread.assertUiThread();
        LOG.info(id + ": " + message);
        // A disposed shell cannot own a new box, so that case also falls back to a temporary
        // shell.
        final Shell parent = uiContext instanceof ShellContext && !((ShellContext) uiContext).getShell().isDisposed()
                ? ((ShellContext) uiContext).getShell() : null;
        final Shell owner = parent != null ? parent : new Shell(Display.getCurrent());
        final int answer;
        try {
            final MessageBox box = new MessageBox(owner, kind | SWT.OK | SWT.CANCEL | SWT.APPLICATION_MODAL);
            box.setText(title);
            box.setMessage(details != null ? message + "\n\n" + details : message);
            // Without a cancelLabel only OK is relabelled, and Cancel keeps the platform's text.
            box.setButtonLabels(cancelLabel != null ? Map.of(SWT.OK, okLabel, SWT.CANCEL, cancelLabel) : Map.of(SWT.OK, okLabel));
            answer = box.open();
        } finally {
            // Only the temporary shell is disposed, and the window's own shell stays open. The
            // finally block runs even if open throws.
            if (parent == null) {
                owner.dispose();
            }
        }
        // Cancel, Escape or closing the box returns something other than OK, so the callback is
        // skipped.
        if (answer == SWT.OK) {
            callback.call();
        }
    }

    /** Same as {@link #show(Callback)}. */
    public void open(@NotNull Callback callback) {
        show(callback);
    }
}

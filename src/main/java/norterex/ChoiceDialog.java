/*
 * Shows a modal SWT message box with a question icon and two custom-labelled buttons, plus Cancel
 * when cancelable, and turns the pressed button into one of the callback's two hooks. The YES slot
 * carries the first label and the NO slot the second. The message is logged before the box opens,
 * and details, when given, follow the message after a blank line.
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
 * A question with two answers (and Cancel, when cancelable) over a window; the callback is told
 * which answer the user chose.
 */
public final class ChoiceDialog {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.dialog");

    private final String id;
    private final String title;
    private final String message;
    private final String details;
    private final String firstLabel;
    private final String secondLabel;
    private final boolean cancelable;
    private final UiContext uiContext;

    public ChoiceDialog(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable String details, @NotNull String firstLabel,
                        @NotNull String secondLabel, boolean cancelable, boolean detailsFromProgram, @NotNull UiContext uiContext) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.details = details;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.cancelable = cancelable;
        this.uiContext = uiContext;
    }

    /**
     * Asks on the UI thread and calls the hook of the chosen answer; nothing when cancelled.
     */
    public void show(@NotNull ChoiceCallback callback) {
        // The box is created and opened on the caller's thread, which must be the UI thread.
        ApplicationThread.assertUiThread();
        LOG.info(id + ": " + message);
        final Shell parent = ExternalToolHandlers.getShell(uiContext);
        // Without a window from the UI context, a temporary shell on the current display owns the
        // box; the finally block disposes only that temporary shell, never the context's window.
        final Shell owner = parent != null ? parent : new Shell(Display.getCurrent());
        final int answer;
        try {
            // APPLICATION_MODAL blocks the application's other windows, and open() returns only
            // once the box is closed.
            final MessageBox box = new MessageBox(owner, SWT.ICON_QUESTION | SWT.YES | SWT.NO | (cancelable ? SWT.CANCEL : 0) | SWT.APPLICATION_MODAL);
            box.setText(title);
            box.setMessage(details != null ? message + "\n\n" + details : message);
            // Only the texts of YES and NO change, so the returned SWT codes still tell which
            // choice was made.
            box.setButtonLabels(Map.of(SWT.YES, firstLabel, SWT.NO, secondLabel));
            answer = box.open();
        } finally {
            if (parent == null) {
                owner.dispose();
            }
        }
        // Any other answer, such as Cancel or closing the box, calls neither hook.
        if (answer == SWT.YES) {
            callback.onFirstChoice();
        } else if (answer == SWT.NO) {
            callback.onSecondChoice();
        }
    }
}

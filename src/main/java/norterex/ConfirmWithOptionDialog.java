package norterex;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A question with two answers besides Cancel: the confirming button and another option (e.g.
 * "Revert &amp; Commit" or only "Revert").
 */
final class ConfirmWithOptionDialog {
  private static final Logger2 LOG = LogFactory.getLogger("norterex.dialog");

  private final String id;
  private final String title;
  private final String message;
  private final String details;
  private final String confirmLabel;
  private final String optionLabel;
  private final boolean confirmIsDefault;
  private final UiContext uiContext;

  /**
   * @param confirmIsDefault whether the confirming button is the default one (else the option)
   * @param detailsFromProgram as for {@link ConfirmDialog}: the details are the program's text
   */
  ConfirmWithOptionDialog(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable String details, @NotNull String confirmLabel,
                          @NotNull String optionLabel, boolean confirmIsDefault, boolean detailsFromProgram, @NotNull UiContext uiContext) {
    this.id = id;
    this.title = title;
    this.message = message;
    this.details = details;
    this.confirmLabel = confirmLabel;
    this.optionLabel = optionLabel;
    this.confirmIsDefault = confirmIsDefault;
    this.uiContext = uiContext;
  }

  /**
   * Asks on the UI thread and calls the callback's method of the chosen answer.
   */
  void show(@NotNull ConfirmCallback callback) {
    ApplicationThread.assertUiThread();
    LOG.info(id + ": " + message);
    final Shell parent = uiContext instanceof ShellContext && !((ShellContext) uiContext).getShell().isDisposed()
            ? ((ShellContext) uiContext).getShell() : null;
    final Shell owner = parent != null ? parent : new Shell(Display.getCurrent());
    final int answer;
    try {
      final MessageBox box = new MessageBox(owner, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL | SWT.APPLICATION_MODAL);
      box.setText(title);
      box.setMessage(details != null ? message + "\n\n" + details : message);
      box.setButtonLabels(Map.of(SWT.YES, confirmIsDefault ? confirmLabel : optionLabel, SWT.NO, confirmIsDefault ? optionLabel : confirmLabel));
      answer = box.open();
    } finally {
      if (parent == null) {
        owner.dispose();
      }
    }
    if (answer == SWT.CANCEL) {
      return;
    }
    if ((answer == SWT.YES) == confirmIsDefault) {
      callback.onConfirm();
    } else {
      callback.onCancel();
    }
  }
}

package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor manager of a dialog: while an editor is rejected the dialog's default button is
 * disabled and tells the rejection in its tooltip.
 */
final class DialogEditorManager extends EditorManager {
    private final Shell shell;

    DialogEditorManager(@NotNull EditorAwareDialog dialog, @NotNull Shell shell) {
        super(shell);
        this.shell = shell;
    }

    @Override
    protected void onFinished(@Nullable String errorMessage, boolean allEditorsValid) {
        if (shell.isDisposed()) {
            return;
        }
        final Button button = shell.getDefaultButton();
        if (button != null) {
            button.setEnabled(allEditorsValid);
            button.setToolTipText(errorMessage);
        }
    }
}

package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Asks the user to confirm an operation a drop started.
 */
public class DragHelper {

    /** True when the user confirms. */
    public boolean confirm(@NotNull Shell shell, @NotNull String title, @NotNull String question) {
        final MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
        box.setText(title);
        box.setMessage(question);
        return box.open() == SWT.OK;
    }
}

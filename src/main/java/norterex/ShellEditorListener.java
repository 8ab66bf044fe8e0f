/*
 * Passes editor changes to its EditorManager only while the manager's notifyOnChange flag is set.
 * The check runs later on the shell's display thread through asyncExec, and it is dropped if the
 * shell has been disposed by then.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class ShellEditorListener implements EditorListener {
    private final Display display;
    final Shell shell;
    final EditorManager manager;

    ShellEditorListener (EditorManager manager, Shell aShell) {
        this.manager = manager;
        this.shell = aShell;
        this.display = aShell.getDisplay();
    }

    @Override
    public void editorChanged (@NotNull ValidatableEditor aEditor) {
        if (!this.manager.notifyOnChange) {
            return;
        }

        this.display.asyncExec(() -> {
            if (shell.isDisposed()) {
                return;
            }
            manager.notifyChanged(aEditor);
        });
    }
}

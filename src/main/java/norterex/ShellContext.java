package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The UI context of a window: dialogs opened with it are modal to the window's shell.
 */
public final class ShellContext implements UiContext {
    private final Shell shell;

    public ShellContext(@NotNull Shell shell) {
        this.shell = shell;
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }
}

package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the shell of a repository window for the parts that need its display.
 */
public final class ViewMediator {
    @NotNull
    private final Shell shell;

    public ViewMediator(@NotNull Shell shell) {
        this.shell = shell;
    }

    @NotNull
    public Display getDisplay() {
        return shell.getDisplay();
    }
}

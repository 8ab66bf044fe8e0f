package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Runs the hosting actions chosen in a menu of the log window through its action handler.
 */
public final class ActionDispatcher {
    private final ActionHandler actionHandler;
    private final Shell shell;
    private final LogView view;

    public ActionDispatcher(@NotNull ActionHandler actionHandler, @NotNull Shell shell, @NotNull LogView view) {
        this.actionHandler = actionHandler;
        this.shell = shell;
        this.view = view;
    }

    @NotNull
    public ActionHandler getActionHandler() {
        return actionHandler;
    }
}

package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Connects a tab pane to the tool window that holds it (shown in the window's UI context).
 */
public final class WindowTabSupport {
    private final ToolWindow window;

    public WindowTabSupport(@NotNull ToolWindow window, @NotNull UiContext uiContext) {
        this.window = window;
    }

    @NotNull
    public Shell getShell() {
        return window.getShell();
    }
}

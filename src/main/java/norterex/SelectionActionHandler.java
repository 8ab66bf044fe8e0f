package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a repository window's command does with the selection of the window: whether it applies
 * to it, and the work. A {@link HandlerAction} shows it as a menu item or button.
 */
public interface SelectionActionHandler {
    boolean isEnabled(@NotNull ItemSelectionModel selection);

    /**
     * Runs on the UI thread; long work is handed on to a task.
     */
    void perform(@NotNull ItemSelectionModel selection);
}

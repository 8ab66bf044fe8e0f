package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The views of a repository window ("branches", "changes", "message", "directories", "files",
 * "output", "outgoing") and its perspectives ("main", "review"), with the actions that switch
 * between them.
 */
public interface PopupPanelRegistry {

    @NotNull
    LoggingInit createPerspectiveAction(@NotNull String perspective);

    /**
     * Moves the focus to the next view.
     */
    @NotNull
    LoggingInit createCycleViewsAction();

    /**
     * Maximizes the focused view, or restores it.
     */
    @NotNull
    LoggingInit createMaximizeViewAction();

    @NotNull
    LoggingInit createFocusViewAction(@NotNull String view);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the context menu of the log window's commit table for the selected commits.
 */
public final class CommitTableMenu {
    private final LogSelectionController selectionController;
    private final TreeModelStore treeModelStore;
    private final LogView view;
    private final ErrorHandler errorHandler;
    private final Clock clock;
    private final com.miratra.norterex.SubmoduleHelper submoduleHelper;
    private final ContextMenuHandlers menuHandlers;
    private final NotesStore notesStore;
    private final Workbench workbench;
    private final CommitFilter filter;

    public CommitTableMenu(@NotNull LogSelectionController selectionController, @NotNull TreeModelStore treeModelStore, @NotNull LogView view, @NotNull ErrorHandler errorHandler, @NotNull Clock clock,
            @NotNull com.miratra.norterex.SubmoduleHelper submoduleHelper, @NotNull ContextMenuHandlers menuHandlers, @NotNull NotesStore notesStore, @NotNull Workbench workbench, @NotNull CommitFilter filter) {
        this.selectionController = selectionController;
        this.treeModelStore = treeModelStore;
        this.view = view;
        this.errorHandler = errorHandler;
        this.clock = clock;
        this.submoduleHelper = submoduleHelper;
        this.menuHandlers = menuHandlers;
        this.notesStore = notesStore;
        this.workbench = workbench;
        this.filter = filter;
    }

    /**
     * The menu shown is the one the window's actions made for the commit table; nothing when no
     * commit is selected.
     */
    public boolean hasMenu() {
        return selectionController.getCommitCount() > 0;
    }
}

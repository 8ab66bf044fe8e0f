package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the branch selected in the branches pane in the log window's commit table.
 */
final class BranchesSelectionHandler {
    private final LogView view;
    private final CommitTable commitTable;

    BranchesSelectionHandler(@NotNull LogView view, @NotNull CommitTable commitTable) {
        this.view = view;
        this.commitTable = commitTable;
    }

    /**
     * Selects the commit the branch points at.
     */
    void branchSelected(@NotNull Commit commit, @NotNull RefName refName) {
        view.graphController.getNavigator().select(new CommitSelectionRequest(commit, refName, SelectionMode.SET));
    }
}

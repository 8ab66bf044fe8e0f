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
     * Selects the commit the branch points at: the graph's row of it (with its refs), while shown.
     */
    void branchSelected(@NotNull Commit commit, @NotNull RefName refName) {
        final Commit shown = view.graphPane.getTable() != null ? view.graphPane.getTable().findCommit(commit.getCommitId()) : null;
        view.graphController.getNavigator().select(new CommitSelectionRequest(shown != null ? shown : commit, refName, SelectionMode.SET));
    }
}

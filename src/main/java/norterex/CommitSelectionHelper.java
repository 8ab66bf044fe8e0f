package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.GraphController.Navigator;

/**
 * Selects the commit of a log row in the log window's graph through the graph's navigator, as a
 * click on its row does; the details of the window then show it.
 */
final class CommitSelectionHelper {
    @NotNull
    private final Navigator navigator;

    /**
     * The graph's model and the window's row filter (reviews) are not asked: the navigator selects
     * in what the graph shows.
     */
    CommitSelectionHelper(@NotNull GraphModel graphModel, @NotNull RowFilter rowFilter, @NotNull Navigator navigator) {
        this.navigator = navigator;
    }

    /** Whether the row stands for a commit the graph can select. */
    boolean contains(@NotNull LogRow row) {
        return row.getCommit(true, true) != null;
    }

    boolean isSelectedRow(@NotNull LogRow row) {
        final Commit commit = row.getCommit(true, true);
        return commit != null && navigator.isSelected(commit);
    }

    /** Selects the row's commit, known by its id, in place of the graph's selection. */
    void select(@NotNull CommitId commitId, @NotNull LogRow row) {
        final Commit commit = row.getCommit(true, true);
        if (commit != null && commitId.equals(commit.getCommitId())) {
            navigator.select(new CommitSelectionRequest(commit, null, SelectionMode.SET));
        }
    }

    /** Selects the row's commit (the working tree's node too) in place of the graph's selection. */
    void selectRow(@NotNull LogRow row) {
        final Commit commit = row.getCommit(true, true);
        if (commit != null) {
            navigator.select(new CommitSelectionRequest(commit, null, SelectionMode.SET));
        }
    }
}

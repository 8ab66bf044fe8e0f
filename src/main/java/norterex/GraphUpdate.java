package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * How a graph table shows a new graph: the ids of the commits to select in it; none keeps what
 * the table showed of the repository before.
 */
public final class GraphUpdate {
    @NotNull
    private final Set<CommitId> selectedCommits;

    public GraphUpdate(@NotNull Set<CommitId> selectedCommits) {
        this.selectedCommits = selectedCommits;
    }

    @NotNull
    public Set<CommitId> getSelectedCommits() {
        return selectedCommits;
    }
}

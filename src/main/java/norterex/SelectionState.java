package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The commits selected in the log graph before a refresh, so the refresh can select them again.
 */
public final class SelectionState {
    @NotNull
    private final List<Commit> commits;

    public SelectionState(@NotNull List<Commit> commits) {
        this.commits = List.copyOf(commits);
    }

    @NotNull
    public List<Commit> getCommits() {
        return commits;
    }
}

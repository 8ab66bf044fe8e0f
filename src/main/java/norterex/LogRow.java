package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A row of the log window (a commit of the graph, a ref of the branches pane): the repository it
 * belongs to and the commit it stands for. It is empty when it stands for no commit.
 */
public interface LogRow extends NotesFilter {

    @Nullable
    RepoRoot getRepoRoot();

    /**
     * The row's commit; null when it has none.
     *
     * @param resolve         whether a commit only named by the row is looked up in the graph
     * @param withWorkingTree whether the working-tree node counts as a commit
     */
    @Nullable
    Commit getCommit(boolean resolve, boolean withWorkingTree);

    /** The row's commit as annotations see it; null when it has none. */
    @Nullable
    default Annotatable getAnnotatable(boolean resolve) {
        return getCommit(resolve, false);
    }

    @Override
    default boolean isEmpty() {
        return getCommit(false, false) == null;
    }

    /** The row of a commit of the repository's graph. */
    static LogRow of(@Nullable RepoRoot repoRoot, @Nullable Commit commit) {
        return new LogRow() {
            @Override
            public RepoRoot getRepoRoot() {
                return repoRoot;
            }

            @Override
            public Commit getCommit(boolean resolve, boolean withWorkingTree) {
                return commit != null && (withWorkingTree || commit.getChangeTarget() == null) ? commit : null;
            }
        };
    }
}

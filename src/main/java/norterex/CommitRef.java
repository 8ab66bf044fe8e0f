package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the log details show: the working tree, or one commit ({@link CommitRevision}).
 */
public class CommitRef {
    /** The working tree; compared by identity. */
    public static final CommitRef WORKING_TREE = new CommitRef();

    CommitRef() {
    }

    @NotNull
    public static CommitRevision of(@NotNull Commit commit) {
        return new CommitRevision(commit);
    }
}

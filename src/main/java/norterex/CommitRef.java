package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the log details show: the working tree, or one commit ({@link CommitRevision}).
 */
public class CommitRef implements SelectionItem {
    /** The working tree; compared by identity. */
    public static final CommitRef WORKING_TREE = new CommitRef();

    CommitRef() {
    }

    @NotNull
    public static CommitRevision of(@NotNull Commit commit) {
        return new CommitRevision(commit);
    }

    /** The commit; null for the working tree. */
    @Nullable
    @Override
    public Commit getValue() {
        return null;
    }

    /** The commit's name; null for the working tree. */
    @Nullable
    public String getName() {
        final Commit commit = getValue();
        return commit != null ? commit.getName() : null;
    }

    /** The commit's id; null for the working tree. */
    @Nullable
    public CommitId getCommitId() {
        final Commit commit = getValue();
        return commit != null ? commit.getCommitId() : null;
    }
}

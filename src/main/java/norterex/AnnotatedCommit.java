package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit shown in an annotation: the id it is known by in the blame and the id of the commit.
 */
public final class AnnotatedCommit {
    private final CommitId id;
    private final CommitId commitId;

    public AnnotatedCommit(@NotNull CommitId id, @NotNull CommitId commitId) {
        this.id = id;
        this.commitId = commitId;
    }

    /** The name commits are compared by. */
    @NotNull
    public String getName() {
        return id.getName();
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    public String toString() {
        return getName();
    }
}

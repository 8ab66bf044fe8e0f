package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file as it is in one commit: the commit and the file's path there.
 */
public record CommitPath(@NotNull CommitId commitId, @NotNull RepoPath path) implements StartPoint, NodeRef {
    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    /** Same as {@link #getCommitId()}. */
    @NotNull
    @Override
    public CommitId id() {
        return commitId;
    }

    @NotNull
    public RepoPath getRepoPath() {
        return path;
    }

    /** Same as {@link #getRepoPath()}. */
    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path + "@" + commitId;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The version of a file that blame gives lines to: the id of its commit and the file at that commit.
 */
public record CommitRecord(@NotNull CommitId commitId, @NotNull CommitPath commit) {
    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    public CommitPath getCommit() {
        return commit;
    }
}

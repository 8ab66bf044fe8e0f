package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The refs of a repository when a Git-Flow operation started, to tell whether a remote branch
 * received new commits by a fetch done during the operation.
 */
public final class RemoteState {
    private final RefDatabase refs;

    public RemoteState(@NotNull RefDatabase refs) {
        this.refs = refs;
    }

    /**
     * True when the remote branch points to another commit now than when the operation started.
     */
    public boolean hasNewCommits(@NotNull RefName remoteBranch, @NotNull RepoConfig repo) {
        final CommitId before = refs.getCommit(remoteBranch);
        final CommitId now = repo.findBranchCommit(remoteBranch);
        return now != null && !Objects.equals(before, now);
    }
}

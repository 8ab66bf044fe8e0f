/*
 * Pairs a pull request with one of its commits; the entry counts as active exactly while the pull
 * request is, since isActive asks the pull request each time.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Marks a commit as a version of a pull request.
 */
public final class VersionEntry implements Annotation {
    private final @NotNull PullRequest pullRequest;
    private final @NotNull CommitInfo commitInfo;

    public VersionEntry(@NotNull PullRequest pullRequest, @NotNull CommitInfo commitInfo) {
        this.pullRequest = pullRequest;
        this.commitInfo = commitInfo;
    }

    public @NotNull PullRequest getPullRequest() {
        return pullRequest;
    }

    public @NotNull CommitInfo getCommitInfo() {
        return commitInfo;
    }

    @Override
    public boolean isActive() {
        return pullRequest.isActive();
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The thread of a pull request read from GitHub: shown as a thread of its own and at its source
 * branch, a branch of the remote the repository was found by.
 */
final class GitHubPullRequestEntry extends PullRequestThreadBase<GitHubRepoRef> implements CommitReviewItem {
    GitHubPullRequestEntry(@NotNull PullRequestInfo pullRequest, @NotNull GitHubRepoRef repository, @NotNull RemoteName remote) {
        super(pullRequest, repository, remote, pullRequest.toString(), pullRequest.getReference() + "/files");
    }
}

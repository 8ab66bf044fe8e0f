package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The thread of a pull request read from a Bitbucket Server.
 */
final class BitbucketServerPullRequest extends BitbucketPullRequestEntry implements BitbucketCommentGroup {
    BitbucketServerPullRequest(@NotNull PullRequestInfo pullRequest, @NotNull BitbucketRepository repository, @NotNull RemoteName remote) {
        super(pullRequest, repository, remote);
    }
}

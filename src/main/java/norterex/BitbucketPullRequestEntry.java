package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The thread of a pull request read from Bitbucket: shown as a thread of its own and at its source
 * branch, a branch of the remote the repository was found by.
 */
class BitbucketPullRequestEntry extends PullRequestThreadBase<BitbucketRepository> {
    BitbucketPullRequestEntry(@NotNull PullRequestInfo pullRequest, @NotNull BitbucketRepository repository, @NotNull RemoteName remote) {
        super(pullRequest, repository, remote, pullRequest.toString(), pullRequest.getReference().replaceAll("/+(overview)?$", "") + "/diff");
    }
}

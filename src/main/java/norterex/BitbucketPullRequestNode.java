package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Bitbucket Cloud pull request thread as a node of the branch tree.
 */
final class BitbucketPullRequestNode extends ThreadTask {
    BitbucketPullRequestNode(@NotNull BitbucketPullRequestEntry entry, @NotNull CurrentUser user) {
        super(entry, user, HostingProvider.BITBUCKET);
    }

    @Override
    public void run(@NotNull MessageSink sink, @NotNull TaskMonitor monitor) {
        ThreadTaskSupport.perform(getComment(), sink);
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub pull request thread as a node of the branch tree; run writes the thread's details.
 */
final class CommitThreadItem extends ThreadTask {
    private final @NotNull CommitReviewItem item;

    CommitThreadItem(@NotNull CommitReviewItem item, @NotNull CurrentUser user) {
        super(item, user, HostingProvider.GITHUB);
        this.item = item;
    }

    @Override
    public void run(@NotNull MessageSink sink, @NotNull TaskMonitor monitor) {
        ThreadTaskSupport.perform(item, sink);
    }
}

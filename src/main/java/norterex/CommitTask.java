/*
 * Thread task for a Bitbucket Server comment group that, when run, delegates to
 * ThreadTaskSupport.perform with the group and the message sink and does not use the monitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitTask extends ThreadTask {

    private final BitbucketCommentGroup group;

    public CommitTask(@NotNull BitbucketCommentGroup group, @NotNull CurrentUser uiContext) {
        super(group, uiContext, HostingProvider.BITBUCKET_SERVER);
        this.group = group;
    }

    @Override
    public void run(@NotNull MessageSink sink, @NotNull TaskMonitor monitor) {
        ThreadTaskSupport.perform(group, sink);
    }
}

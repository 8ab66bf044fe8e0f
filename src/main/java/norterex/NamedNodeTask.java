/*
 * Review task for a pull-request comment group. On visit it optionally reports a text label, then
 * the pull-request thread, and finally asks the refresh target to reload the environment's
 * repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NamedNodeTask extends ReviewTask {

    private final BitbucketCommentGroup group;
    private final String name;
    
    public NamedNodeTask(@NotNull BitbucketCommentGroup group, @Nullable String name, HostingPreferences context) {
        super(context);
        this.group = group;
        this.name = name;
    }

    @Override
    protected void visit(
        @NotNull GitEnvironment env, @NotNull BitbucketCommentVisitor visitor, @NotNull ClientEnvironment clientEnv, @NotNull OperationContext state, @NotNull PromptPolicy promptPolicy, @NotNull ReviewTask.Refresh target, @NotNull ProgressDialog progress, @NotNull CommitFilter filter, @NotNull UiContext ui) throws GitException {
        // The group must be a BitbucketPullRequestEntry, otherwise this cast throws
        // ClassCastException.
        PullRequestInfo group = ((BitbucketPullRequestEntry) this.group).getPullRequest();
        // A null name skips only the text step; the thread is still handled and refreshed.
        if (name != null) {
            visitor.handleText(this.name, null, group);
        }
        visitor.handleThread(group);
        // The refresh comes last, after the visitor has seen the thread.
        target.refresh(RepoKey.from(env));
    }
}

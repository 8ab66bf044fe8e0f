package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * An operation on a GitLab project that names what it acts on (a comment, or the title and address
 * of a comment thread with a text) to the sink making the REST calls; the GitLab counterpart of
 * {@link ReviewTask}; {@link #with} makes it the operation a job runs.
 */
abstract class GitLabReviewTask {
    protected final @NotNull HostingPreferences context;

    protected GitLabReviewTask(@NotNull HostingPreferences context) {
        this.context = context;
    }

    protected abstract void visit(@NotNull GitEnvironment env, @NotNull Sink sink, @NotNull ClientEnvironment clientEnv,
                                  @NotNull OperationContext state, @NotNull PromptPolicy promptPolicy, @NotNull ReviewTask.Refresh target,
                                  @NotNull ProgressDialog progress, @NotNull CommitFilter filter, @NotNull UiContext ui) throws GitException;

    /**
     * The operation visiting with the sink made for the account of the job's project; the job
     * itself has the view read the comments again once done ({@link CommentDeleteRequest}).
     */
    @NotNull
    CommentOperation with(@NotNull Function<RemoteRepo, Sink> sink, @NotNull UiContext ui) {
        return (env, root, ctx, local, remotes, prompt, dialog, filter, target) ->
                visit(target.getRepoItem(), sink.apply(CommentTarget.account(env, root, context)), env, ctx, prompt, scope -> {
                }, dialog, filter, ui);
    }
}

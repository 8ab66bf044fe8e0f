package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An operation on a GitLab project that names what it acts on (a comment, or the title and address
 * of a comment thread with a text) to the sink making the REST calls; the GitLab counterpart of
 * {@link ReviewTask}.
 */
abstract class GitLabReviewTask {
    protected final @NotNull HostingPreferences context;

    protected GitLabReviewTask(@NotNull HostingPreferences context) {
        this.context = context;
    }

    protected abstract void visit(@NotNull GitEnvironment env, @NotNull Sink sink, @NotNull ClientEnvironment clientEnv,
                                  @NotNull OperationContext state, @NotNull PromptPolicy promptPolicy, @NotNull ReviewTask.Refresh target,
                                  @NotNull ProgressDialog progress, @NotNull CommitFilter filter, @NotNull UiContext ui) throws GitException;
}

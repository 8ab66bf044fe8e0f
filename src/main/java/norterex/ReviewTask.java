package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation on a Bitbucket Server that names what it acts on (a comment, a pull request thread)
 * to the visitor making the REST calls; {@link #with} makes it the operation a job runs.
 */
abstract class ReviewTask {
    protected final @NotNull HostingPreferences context;

    protected ReviewTask(@NotNull HostingPreferences context) {
        this.context = context;
    }

    /** The Bitbucket Server account of the repository among the accounts of the preferences. */
    @Nullable
    static BitbucketConfig findConfig(@NotNull RepoKey key, @NotNull HostingPreferences preferences) {
        return BitbucketConfigs.find(key, preferences.getAccounts(), HostingProvider.BITBUCKET_SERVER);
    }

    protected abstract void visit(@NotNull GitEnvironment env, @NotNull BitbucketCommentVisitor visitor, @NotNull ClientEnvironment clientEnv,
                                  @NotNull OperationContext state, @NotNull PromptPolicy promptPolicy, @NotNull Refresh target,
                                  @NotNull ProgressDialog progress, @NotNull CommitFilter filter, @NotNull UiContext ui) throws GitException;

    /** The operation visiting with the visitor made for the job's repository on the server. */
    @NotNull
    CommentOperation with(@NotNull Function<BitbucketRepository, BitbucketCommentVisitor> visitor, @NotNull Refresh refresh, @NotNull UiContext ui) {
        return (env, root, ctx, local, remotes, prompt, dialog, filter, target) ->
                visit(target.getRepoItem(), visitor.apply((BitbucketRepository) root), env, ctx, prompt, refresh, dialog, filter, ui);
    }

    /** Reads again what a repository's provider shows. */
    interface Refresh {
        void refresh(@NotNull RepoKey scope) throws GitException;
    }
}

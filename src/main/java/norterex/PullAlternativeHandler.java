package norterex;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Pull with the modifier key: pulls the upstream at once, without the dialog, merging or rebasing
 * as the repository's pull.rebase setting says.
 */
final class PullAlternativeHandler extends RepositoryJobHandler {

    PullAlternativeHandler(@NotNull AppEnvironment env, @NotNull ActionContext context, @NotNull ActionContext context2,
                           @NotNull RepositoryViewState viewState, @NotNull RemoteTracking remotes, @NotNull TreeModel treeModel,
                           @NotNull AppEnvironment environment, @NotNull Credentials credentials, @NotNull NetworkSettings networkSettings,
                           @NotNull WorkingTree workingTree, @NotNull MessageQueue messages) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree() && (isSvn(repository) || getUpstream(repository) != null);
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        PullHandler.pull(context, repository, PullHandler.isRebaseConfigured(repository), null, null);
    }
}

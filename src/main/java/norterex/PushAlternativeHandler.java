package norterex;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Push with the modifier key: pushes the current branch to its upstream together with the
 * annotated tags on its commits.
 */
final class PushAlternativeHandler extends RepositoryJobHandler {

    PushAlternativeHandler(@NotNull AppEnvironment env, @NotNull ActionContext context, @NotNull RemoteTracking remotes, @NotNull TreeModel treeModel,
                           @NotNull WorkingTree workingTree) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return !isSvn(repository) && getUpstream(repository) != null;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        PushHandler.push(context, repository, true);
    }
}

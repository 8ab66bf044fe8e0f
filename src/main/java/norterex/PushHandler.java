package norterex;

import java.util.concurrent.CompletableFuture;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Remote > Push: pushes the current branch to its upstream; a branch without an upstream goes to
 * Push To, where the remote branch is chosen. A git-svn clone commits its new commits to the SVN
 * repository through the SVN bridge.
 */
final class PushHandler extends RepositoryJobHandler {
    private final LoggingInit pushToAction;

    PushHandler(@NotNull LoggingInit pushToAction, @NotNull LoggingInit gerritPushAction, @NotNull AppEnvironment env, @NotNull EventLog eventLog,
                @NotNull ActionContext context, @NotNull TreeModel treeModel, @NotNull WorkingTree workingTree) {
        super(context);
        this.pushToAction = pushToAction;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return scannedBranch(repository) != null && (isSvn(repository) || !listRemotes(repository).isEmpty());
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        if (!isSvn(repository) && getUpstream(repository) == null) {
            pushToAction.trigger();
            return;
        }
        push(context, repository, false);
    }

    /**
     * Pushes the current branch to its upstream, with followTags also the annotated tags on it; a
     * git-svn clone runs dcommit instead.
     */
    @NotNull
    static CompletableFuture<OperationResult> push(@NotNull ActionContext context, @NotNull GitEnvironment root, boolean followTags) {
        final boolean svn = isSvn(root);
        final String[] upstream = getUpstream(root);
        return GitJob.submit(context.getJobRunner(), context.getUiContext(), root, "Push", (git, env) -> {
            if (svn) {
                GitJob.run(git, "svn", "dcommit");
            } else if (upstream == null) {
                throw new GitException("The current branch has no upstream.", "Use Push To to choose the remote branch.");
            } else if (followTags) {
                GitJob.run(git, "push", "--follow-tags", upstream[0], "HEAD:refs/heads/" + upstream[1]);
            } else {
                GitJob.run(git, "push", upstream[0], "HEAD:refs/heads/" + upstream[1]);
            }
            return null;
        });
    }
}

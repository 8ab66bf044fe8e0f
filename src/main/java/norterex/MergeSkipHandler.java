/*
 * Skips the current commit of a stopped rebase, cherry-pick or revert in a job; rebases use the
 * rebase service, and the other two run git's own --skip.
 */
package norterex;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Skip: leaves out the commit the rebase, cherry-pick or revert stopped at and goes on with the
 * next one.
 */
final class MergeSkipHandler extends RepositoryJobHandler {

    MergeSkipHandler(@NotNull ActionContext context) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        final RepositoryState2 state = repository.getLayout();
        return state == RepositoryState2.REBASING || state == RepositoryState2.CHERRY_PICKING || state == RepositoryState2.REVERTING;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        skip(repository);
    }

    @NotNull
    CompletableFuture<OperationResult> skip(@NotNull GitEnvironment root) {
        // Read before the job is submitted; the job uses this captured state.
        final RepositoryState2 state = getState(root);
        return submit(root, "Skip", (git, env) -> {
            if (state == RepositoryState2.REBASING) {
                env.getRebaseService().skipRebase(ProgressMonitor2.DEFAULT);
            } else {
                // Any state other than CHERRY_PICKING runs git revert --skip; when called through
                // perform, isEnabled leaves only REVERTING for that branch.
                GitJob.run(git, state == RepositoryState2.CHERRY_PICKING ? "cherry-pick" : "revert", "--skip");
            }
            return null;
        });
    }
}

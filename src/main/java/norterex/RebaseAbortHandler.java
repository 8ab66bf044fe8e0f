/*
 * Aborts a rebase in progress. The action is enabled only while the repository layout is REBASING,
 * and perform submits a job that calls the rebase service's abortRebase with the default progress
 * monitor.
 */
package norterex;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Abort Rebase: stops the rebase in progress and returns the branch to where it was.
 */
final class RebaseAbortHandler extends RepositoryJobHandler {

    RebaseAbortHandler(@NotNull ActionContext context) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.getLayout() == RepositoryState2.REBASING;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        abort(repository);
    }

    @NotNull
    CompletableFuture<OperationResult> abort(@NotNull GitEnvironment root) {
        // The job's value is null, and the returned future lets callers act when the abort
        // finishes.
        return submit(root, "Abort Rebase", (git, env) -> {
            env.getRebaseService().abortRebase(ProgressMonitor2.DEFAULT);
            return null;
        });
    }
}

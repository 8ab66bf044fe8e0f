/*
 * Detaches HEAD after a confirmation: isEnabled requires a work tree and a scanned current branch,
 * perform asks in a ConfirmDialog, and detach submits git checkout --detach as a job.
 */
package norterex;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Detach HEAD: leaves the current branch, keeping the working tree at its commit.
 */
final class DetachHandler extends RepositoryJobHandler {

    DetachHandler(@NotNull ActionContext context) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        // Both a work tree and a non-null scanned branch are needed; without either the entry is
        // disabled.
        return repository.hasWorkTree() && scannedBranch(repository) != null;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        new ConfirmDialog("sgDetachHead", "Detach HEAD", "Do you want to detach HEAD from branch '" + currentBranch(repository) + "'?",
                "The working tree stays at the same commit.", "Detach", false, context.getUiContext()).show(new Callback() {
            @Override
            protected void onConfirm() {
                detach(repository);
            }
        });
    }

    @NotNull
    CompletableFuture<OperationResult> detach(@NotNull GitEnvironment root) {
        return submit(root, "Detach HEAD", (git, env) -> {
            // checkout --detach moves HEAD onto the current commit without touching the files or
            // the index.
            GitJob.run(git, "checkout", "--detach");
            return null;
        });
    }
}

/*
 * Deletes a local branch chosen in a dialog: isEnabled checks that some branch besides HEAD
 * exists, perform offers the choice and a force option, and delete submits the job that either
 * force-deletes through the git library or runs git branch --delete.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Delete Branch: deletes a local branch other than the current one; a branch that is not
 * merged is deleted only with the option to delete it anyway.
 */
final class DeleteBranchHandler extends RepositoryJobHandler {

    DeleteBranchHandler(@NotNull ActionContext context) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        // Copying into a set lets the HEAD ref be removed; with a single local branch that is
        // checked out, the set is empty and the action is disabled.
        final java.util.Set<RefName> branches = new java.util.HashSet<>(repository.getRefStore().localBranches());
        branches.remove(repository.getHeadRef());
        return !branches.isEmpty();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final List<String> branches = listRefs(repository, "refs/heads/");
        branches.remove(currentBranch(repository));
        final InputDialog dialog = createRefDialog("sgDeleteBranch", "Delete Branch", "Select the local branch to delete.", "", branches, true);
        final int force = dialog.addOption("Delete even if it is not merged", false);
        // The force option is read when the dialog is confirmed, not when it is built.
        open(dialog, branch -> delete(repository, branch, dialog.isOptionSelected(force)));
    }

    @NotNull
    CompletableFuture<OperationResult> delete(@NotNull GitEnvironment root, @NotNull String branch, boolean force) {
        return submit(root, "Delete Branch", (git, env) -> {
            if (force) {
                git.deleteLocalBranch(RefName.branch(branch), ProgressMonitor2.DEFAULT);
            } else {
                // Plain git branch --delete refuses a branch that is not fully merged, so the
                // unforced path keeps git's own check.
                GitJob.run(git, "branch", "--delete", branch);
            }
            return null;
        });
    }
}

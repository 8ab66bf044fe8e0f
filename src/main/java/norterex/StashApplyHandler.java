/*
 * Offers a dialog to pick one stash of a repository that has a work tree and at least one stash,
 * then applies it as a repository job. perform builds the ref dialog from the stash list, adds two
 * options and, on confirm, passes the chosen name and both choices to apply. apply looks the name
 * up in a stash list read inside the job and hands that stash's commit to StashService.apply.
 */
package norterex;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Stash Apply: applies a stash to the working tree, restoring the staged changes if
 * chosen, and drops it afterwards if chosen.
 */
final class StashApplyHandler extends RepositoryJobHandler {

    StashApplyHandler(@NotNull UiContext uiContext, @NotNull ActionContext context) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree() && !listStashes(repository).isEmpty();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final InputDialog dialog = createRefDialog("sgStashApply", "Stash Apply", "Select the stash to apply (stash@{0} is the newest).",
                "stash@{0}", listStashes(repository), true);
        // addOption returns each option's position; isOptionSelected is read inside the callback,
        // so the choices are taken when the dialog is confirmed.
        final int index = dialog.addOption("Restore the staged changes", false);
        final int drop = dialog.addOption("Drop the stash after applying it", false);
        open(dialog, name -> apply(repository, name, dialog.isOptionSelected(index), dialog.isOptionSelected(drop)));
    }

    @NotNull
    CompletableFuture<OperationResult> apply(@NotNull GitEnvironment root, @NotNull String name, boolean restoreIndex, boolean drop) {
        // The name is matched against the list read when the job runs, so stash@{0} means
        // whichever stash is newest at that moment.
        return submit(root, "Stash Apply", (git, env) -> {
            final StashService stashService = env.getStashService();
            for (Graft stash : stashService.list()) {
                if (stash.getName().equals(name)) {
                    stashService.apply(stash.getCommitId(), restoreIndex, drop, ProgressMonitor2.DEFAULT);
                    return null;
                }
            }
            // Reached when no stash has the name, e.g. the list changed after the dialog opened;
            // the job then fails with nothing applied.
            throw new GitException("There is no stash " + name + ".");
        });
    }
}

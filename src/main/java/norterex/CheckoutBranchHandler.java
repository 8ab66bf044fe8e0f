package norterex;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Check Out Branch: checks out a local branch, or a remote branch as a new local branch
 * of the same name that tracks it.
 */
final class CheckoutBranchHandler extends RepositoryJobHandler {

    CheckoutBranchHandler(@NotNull ActionContext context) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final List<String> branches = listBranches(repository, true);
        branches.remove(currentBranch(repository));
        open(createRefDialog("sgCheckoutBranch", "Check Out Branch", "Select the branch to check out.", "", branches, true),
                branch -> checkout(repository, branch));
    }

    /**
     * Checks out the branch; a remote branch ("origin/topic") without a local branch of its name
     * gets one that tracks it.
     */
    @NotNull
    CompletableFuture<OperationResult> checkout(@NotNull GitEnvironment root, @NotNull String branch) {
        final boolean local = listRefs(root, "refs/heads/").contains(branch);
        return submit(root, "Check Out Branch", (git, env) -> {
            if (local) {
                git.switchTo(RefName.branch(branch), null, false, false, PromptPolicy.AUTO, ProgressMonitor2.DEFAULT, ProgressDialog.HIDDEN);
            } else {
                final String name = branch.substring(branch.indexOf('/') + 1);
                if (listRefs(root, "refs/heads/").contains(name)) {
                    git.switchTo(RefName.branch(name), null, false, false, PromptPolicy.AUTO, ProgressMonitor2.DEFAULT, ProgressDialog.HIDDEN);
                } else {
                    GitJob.run(git, "checkout", "--track", "-b", name, "refs/remotes/" + branch);
                }
            }
            return null;
        });
    }
}

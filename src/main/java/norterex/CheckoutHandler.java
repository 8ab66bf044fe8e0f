package norterex;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Check Out: switches to a local branch, or checks out a commit, tag or remote branch as a
 * detached HEAD; the option to discard local changes is remembered in the checkout options. The log
 * window's checkout of a commit reports to it as well.
 */
public class CheckoutHandler extends RepositoryJobHandler {
    private static final String FORCE = "discardLocalChanges";
    private final ConfigNode options;

    public CheckoutHandler(@NotNull ActionContext context, @NotNull ConfigNode options) {
        super(context);
        this.options = options;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final List<String> names = listBranches(repository, true);
        names.addAll(listRefs(repository, "refs/tags/"));
        final InputDialog dialog = createRefDialog("sgCheckout", "Check Out", "Enter or select the commit, tag or branch to check out.",
                "HEAD", names, false);
        final int force = dialog.addOption("Discard local changes", options.getBoolean(FORCE, false));
        open(dialog, revision -> {
            options.put(FORCE, dialog.isOptionSelected(force));
            checkout(repository, revision, dialog.isOptionSelected(force));
        });
    }

    /**
     * Switches to the revision when it names a local branch, else checks it out as a detached HEAD;
     * forced discards local changes.
     */
    @NotNull
    CompletableFuture<OperationResult> checkout(@NotNull GitEnvironment root, @NotNull String revision, boolean forced) {
        final String mode = listRefs(root, "refs/heads/").contains(revision) ? "--no-guess" : "--detach";
        return submit(root, "Check Out", (git, env) -> {
            if (forced) {
                GitJob.run(git, "checkout", "--force", mode, revision);
            } else {
                GitJob.run(git, "checkout", mode, revision);
            }
            return null;
        });
    }
}

package norterex;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Check Out: checks out a commit, tag or branch as a detached HEAD; the option to discard
 * local changes is remembered in the checkout options. The log window's checkout of a commit
 * reports to it as well.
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
        final InputDialog dialog = createRefDialog("sgCheckout", "Check Out", "Enter or select the commit, tag or branch to check out as a detached HEAD.",
                "HEAD", names, false);
        final int force = dialog.addOption("Discard local changes", options.getBoolean(FORCE, false));
        open(dialog, revision -> {
            options.put(FORCE, dialog.isOptionSelected(force));
            checkout(repository, revision, dialog.isOptionSelected(force));
        });
    }

    /**
     * Checks out the revision as a detached HEAD; forced discards local changes.
     */
    @NotNull
    CompletableFuture<OperationResult> checkout(@NotNull GitEnvironment root, @NotNull String revision, boolean forced) {
        return submit(root, "Check Out", (git, env) -> {
            if (forced) {
                GitJob.run(git, "checkout", "--force", "--detach", revision);
            } else {
                GitJob.run(git, "checkout", "--detach", revision);
            }
            return null;
        });
    }
}

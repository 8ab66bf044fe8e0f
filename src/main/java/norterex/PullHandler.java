/*
 * Enables the action for a work tree that has an SVN bridge or a remote, then takes perform down
 * one of three paths: a git-svn clone goes straight to pull, a branch without an upstream is
 * offered the fetch action instead, and otherwise a ref dialog supplies the remote branch and the
 * rebase and tag options. The static pull and isRebaseConfigured are shared with
 * PullAlternativeHandler, which skips the dialog; pull builds the git arguments on the calling
 * thread and hands the run to GitJob.submit.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remote > Pull: fetches the upstream of the current branch and merges it, or rebases the branch
 * onto it, as chosen (the repository's pull.rebase setting is the default). A branch without an
 * upstream can only be fetched; a git-svn clone rebases onto its SVN repository through the SVN
 * bridge.
 */
final class PullHandler extends RepositoryJobHandler {
    /**
     * Triggered when the branch has no upstream and the user confirms the fetch.
     */
    private final LoggingInit fetchAction;
    /**
     * Triggered before the pull when the Fetch all tags option is selected.
     */
    private final LoggingInit fetchTagsAction;

    PullHandler(@NotNull LoggingInit fetchAction, @NotNull LoggingInit fetchTagsAction, @NotNull AppEnvironment env, @NotNull ActionContext context,
                @NotNull ActionContext context2, @NotNull RepositoryViewState viewState, @NotNull RemoteTracking remotes, @NotNull TreeModel treeModel,
                @NotNull AppEnvironment environment, @NotNull Credentials credentials, @NotNull NetworkSettings networkSettings,
                @NotNull WorkingTree workingTree, @NotNull MessageQueue messages) {
        super(context);
        this.fetchAction = fetchAction;
        this.fetchTagsAction = fetchTagsAction;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree() && (isSvn(repository) || !listRemotes(repository).isEmpty());
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        if (isSvn(repository)) {
            // For a git-svn clone, pull runs svn rebase whatever the flags, so the arguments
            // passed here have no effect.
            pull(context, repository, true, null, null);
            return;
        }
        final String[] upstream = getUpstream(repository);
        if (upstream == null) {
            new ConfirmDialog("sgPullNoUpstream", "Pull", "The current branch tracks no remote branch, so there is nothing to pull.",
                    "Fetch from all remotes instead?", "Fetch", false, context.getUiContext()).show(new Callback() {
                @Override
                protected void onConfirm() {
                    fetchAction.trigger();
                }
            });
            return;
        }
        final List<String> remoteBranches = listRemoteBranches(repository);
        final InputDialog dialog = createRefDialog("sgPull", "Pull", "Select the remote branch to pull into the current branch.",
                upstream[0] + "/" + upstream[1], remoteBranches, true);
        // addOption returns an index that isOptionSelected reads back in the callback, and the
        // rebase box starts from pull.rebase.
        final int rebase = dialog.addOption("Rebase instead of merge", isRebaseConfigured(repository));
        final int tags = dialog.addOption("Fetch all tags", false);
        RepositoryJobHandler.open(dialog, remoteBranch -> {
            if (dialog.isOptionSelected(tags)) {
                fetchTagsAction.trigger();
            }
            // The choice is split at the first slash, so origin/feature/x gives remote origin and
            // branch feature/x.
            final int slash = remoteBranch.indexOf('/');
            pull(context, repository, dialog.isOptionSelected(rebase), remoteBranch.substring(0, slash), remoteBranch.substring(slash + 1));
        });
    }

    static boolean isRebaseConfigured(@NotNull GitEnvironment root) {
        final String value = getConfigString(root, "pull", null, "rebase");
        // Any value other than false, no, off (in any case) or 0 counts as rebase, so true, merges
        // and interactive all choose rebase, while an unset key means merge.
        return value != null && !("false".equalsIgnoreCase(value) || "no".equalsIgnoreCase(value) || "off".equalsIgnoreCase(value) || "0".equals(value));
    }

    /**
     * Pulls the branch of the remote (null for the upstream) into the current branch with a merge,
     * or with rebase a rebase; a git-svn clone always rebases onto its SVN repository.
     */
    @NotNull
    static CompletableFuture<OperationResult> pull(@NotNull ActionContext context, @NotNull GitEnvironment root, boolean rebase,
                                                   @Nullable String remote, @Nullable String branch) {
        // --no-edit keeps git from opening an editor for the merge message.
        final List<String> args = new ArrayList<>(rebase ? List.of("--rebase") : List.of("--no-rebase", "--no-edit"));
        // Without both names, git pulls the current branch's configured upstream.
        if (remote != null && branch != null) {
            args.add(remote);
            args.add(branch);
        }
        final boolean svn = isSvn(root);
        return GitJob.submit(context.getJobRunner(), context.getUiContext(), root, "Pull", (git, env) -> {
            if (svn) {
                GitJob.run(git, "svn", "rebase");
            } else {
                GitJob.run(git, "pull", args.toArray(new String[0]));
            }
            return null;
        });
    }
}

/*
 * Asks the user for a remote/branch target and pushes HEAD there with git push. isEnabled requires
 * a non-SVN repository with a scanned branch and at least one remote. perform reads the current
 * branch, the remotes, the upstream and the remote branches, then opens a dialog that checks its
 * input. The accepted text is split into remote and branch and passed with the two option flags to
 * the static push, which builds the git arguments and submits them as a job.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Remote > Push To: pushes the current branch to a chosen branch of a chosen remote; it can become
 * the branch's upstream, and a forced push replaces the remote branch.
 */
final class PushToHandler extends RepositoryJobHandler {

    PushToHandler(@NotNull AppEnvironment env, @NotNull ActionContext context, @NotNull RemoteTracking remotes, @NotNull TreeModel treeModel,
                  @NotNull WorkingTree workingTree) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return !isSvn(repository) && scannedBranch(repository) != null && !listRemotes(repository).isEmpty();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final String branch = currentBranch(repository);
        final List<String> remotes = listRemotes(repository);
        // Nothing opens when there is no current branch or no remote; the code below calls
        // remotes.get(0), which needs a non-empty list.
        if (branch == null || remotes.isEmpty()) {
            return;
        }
        final String[] upstream = getUpstream(repository);
        final List<String> remoteBranches = listRemoteBranches(repository);
        // The initial text is the upstream as remote/branch, such as origin/main, or otherwise the
        // first remote with the current branch name.
        final InputDialog dialog = new InputDialog(upstream != null ? upstream[0] + "/" + upstream[1] : remotes.get(0) + "/" + branch, "sgPushTo",
                Icons.defaultIcon(), "Push To", "Push '" + branch + "' to the remote branch (remote/branch):", context.getUiContext()) {
            @Override
            protected void validateInput(String text, @NotNull String initialText) throws EditorRejectedException {
                final String value = text == null ? "" : text.trim();
                final int slash = value.indexOf('/');
                // Only remote/branch with a listed remote before the first slash passes: with
                // remote origin, 'origin/feat/a' is accepted, while '/x', 'origin/' and 'other/x'
                // are rejected.
                if (slash <= 0 || slash == value.length() - 1 || !remotes.contains(value.substring(0, slash))) {
                    throw new EditorRejectedException("Please enter the remote and the branch, e.g. " + remotes.get(0) + "/" + branch + ".");
                }
            }
        };
        dialog.setProposals(remoteBranches);
        // The upstream option starts selected only when the branch has no upstream yet.
        final int track = dialog.addOption("Set as upstream of '" + branch + "'", upstream == null);
        final int force = dialog.addOption("Force (replace the remote branch)", false);
        open(dialog, target -> {
            // The text is split at the first slash, as in the validation, so 'origin/feat/a'
            // pushes to branch feat/a on origin.
            final int slash = target.indexOf('/');
            push(context, repository, target.substring(0, slash), target.substring(slash + 1), dialog.isOptionSelected(track), dialog.isOptionSelected(force));
        });
    }

    /**
     * Pushes HEAD to the branch of the remote; track makes it the upstream of the current branch.
     */
    @NotNull
    static CompletableFuture<OperationResult> push(@NotNull ActionContext context, @NotNull GitEnvironment root, @NotNull String remote,
                                                   @NotNull String branch, boolean track, boolean force) {
        final List<String> args = new ArrayList<>();
        // The flags are added before the remote so that git reads them as options and not as the
        // repository argument.
        if (track) {
            args.add("--set-upstream");
        }
        if (force) {
            args.add("--force");
        }
        args.add(remote);
        // The refspec pushes the local HEAD to refs/heads/<branch> on the remote, whatever the
        // local branch is called.
        args.add("HEAD:refs/heads/" + branch);
        return GitJob.submit(context.getJobRunner(), context.getUiContext(), root, "Push", (git, env) -> {
            GitJob.run(git, "push", args.toArray(new String[0]));
            return null;
        });
    }
}

package norterex;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Merge: merges a local or remote branch into the current branch, as a fast-forward when
 * possible, always with a merge commit, or squashed into staged changes. A conflict leaves the
 * repository merging, for the continue and abort commands.
 */
final class MergeHandler extends RepositoryJobHandler {
    static final String FAST_FORWARD = "Fast-forward if possible";
    static final String MERGE_COMMIT = "Always create a merge commit";
    static final String SQUASH = "Squash into staged changes";


    MergeHandler(@NotNull ActionContext context, @NotNull RemoteTracking remotes, @NotNull TreeModel treeModel, @NotNull WorkingTree workingTree) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree() && repository.getLayout() == RepositoryState2.NORMAL;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final List<String> branches = listBranches(repository, true);
        final String current = currentBranch(repository);
        branches.remove(current);
        final InputDialog dialog = createRefDialog("sgMerge", "Merge", "Select the branch to merge into "
                + (current != null ? "'" + current + "'" : "HEAD") + ".", "", branches, false);
        dialog.setChoices("Merge:", FAST_FORWARD, MERGE_COMMIT, SQUASH);
        open(dialog, branch -> merge(repository, branch, dialog.getChoice()));
    }

    /**
     * Merges the branch with the mode, one of {@link #FAST_FORWARD}, {@link #MERGE_COMMIT} and
     * {@link #SQUASH}.
     */
    @NotNull
    CompletableFuture<OperationResult> merge(@NotNull GitEnvironment root, @NotNull String branch, @NotNull String mode) {
        return submit(root, "Merge", (git, env) -> {
            git.merge(RefName.of(branch), true, !MERGE_COMMIT.equals(mode), SQUASH.equals(mode), null, ProgressMonitor2.DEFAULT);
            return SQUASH.equals(mode) ? "The changes of '" + branch + "' are staged; commit them to finish the squash." : null;
        });
    }
}

package norterex;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Rebase: replays the commits of the current branch onto another branch with
 * {@link RebaseCommand}, keeping merges if chosen (remembered in the rebase options). A conflict
 * leaves the repository rebasing, for continue, skip and abort. Only one rebase is started at a
 * time; the registry's guard lets a new one start again.
 */
final class RebaseHandler extends RepositoryJobHandler {
    private static final String REBASE_MERGES = "rebaseMerges";

    private final ConfigNode options;
    private volatile boolean running;

    RebaseHandler(@NotNull AppEnvironment env, @NotNull ActionContext context, @NotNull ActionContext context2, @NotNull AppEnvironment environment,
                  @NotNull Credentials credentials, @NotNull ServiceLocator services, @NotNull RefStore refStore, @NotNull ConfigNode options,
                  @NotNull ChangeNotifier guard, @NotNull MessageQueue messages) {
        super(context);
        this.options = options;
        guard.addListener(source -> running = false);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return !running && repository.hasWorkTree() && scannedBranch(repository) != null && repository.getLayout() == RepositoryState2.NORMAL;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final String current = currentBranch(repository);
        final List<String> branches = listBranches(repository, true);
        branches.remove(current);
        final InputDialog dialog = createRefDialog("sgRebase", "Rebase", "Select the branch to rebase '" + current + "' onto.", "", branches, true);
        final int merges = dialog.addOption("Keep merge commits", options.getBoolean(REBASE_MERGES, false));
        open(dialog, onto -> {
            options.put(REBASE_MERGES, dialog.isOptionSelected(merges));
            rebase(repository, onto, dialog.isOptionSelected(merges));
        });
    }

    /**
     * Rebases the current branch onto the branch ("main" or "origin/main").
     */
    @NotNull
    CompletableFuture<OperationResult> rebase(@NotNull GitEnvironment root, @NotNull String onto, boolean rebaseMerges) {
        final RefName target = listRefs(root, "refs/heads/").contains(onto) ? RefName.branch(onto) : RefName.of("refs/remotes/" + onto);
        running = true;
        final CompletableFuture<OperationResult> future = submit(root, "Rebase", (git, env) -> {
            RebaseHelper.rebaseWithMerges(null, null, target, rebaseMerges, ProgressMonitor2.DEFAULT, env, ProgressDialog.HIDDEN, CommitFilter.NONE);
            return getState(root) == RepositoryState2.REBASING
                    ? "The rebase stopped at a conflict. Resolve and stage the conflicting files, then continue, skip or abort." : null;
        });
        future.whenComplete((result, failure) -> running = false);
        return future;
    }
}

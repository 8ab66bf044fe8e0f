/*
 * Each Fetch runs as one git job for the selected repository: perform passes it to fetch, which
 * chooses between git svn fetch and fetch --all. fetch submits the job through the context's job
 * runner and returns its future, so other callers can wait for the result.
 */
package norterex;

import java.util.concurrent.CompletableFuture;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Remote > Fetch: fetches the branches and tags of all remotes; a git-svn clone fetches the new
 * revisions of its SVN repository through the SVN bridge.
 */
final class FetchHandler extends RepositoryJobHandler {
    FetchHandler(@NotNull AppEnvironment env, @NotNull ActionContext context, @NotNull ActionContext context2, @NotNull RepositoryViewState viewState,
                 @NotNull RemoteTracking remotes, @NotNull TreeModel treeModel, @NotNull AppEnvironment environment, @NotNull Credentials credentials,
                 @NotNull NetworkSettings networkSettings, @NotNull WorkingTree workingTree, @NotNull MessageQueue messages) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        // Enabled for a git-svn clone even when it has no remotes, because its fetch goes to the
        // SVN repository.
        return isSvn(repository) || !listRemotes(repository).isEmpty();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        fetch(context, repository);
    }

    @NotNull
    static CompletableFuture<OperationResult> fetch(@NotNull ActionContext context, @NotNull GitEnvironment root) {
        // Decided once, before the job is queued, so the job body only runs the chosen command.
        final boolean svn = isSvn(root);
        return GitJob.submit(context.getJobRunner(), context.getUiContext(), root, "Fetch", (git, env) -> {
            if (svn) {
                GitJob.run(git, "svn", "fetch");
            } else {
                GitJob.run(git, "fetch", "--all");
            }
            return null;
        });
    }
}

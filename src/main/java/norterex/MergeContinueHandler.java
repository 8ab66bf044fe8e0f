/*
 * Finishes an interrupted operation in a background job. It refuses while any path is unmerged,
 * then continues a rebase through the rebase service or makes a commit for any other state.
 */
package norterex;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Continue: once the conflicts are resolved and staged, commits the merge, cherry-pick or revert
 * with its prepared message, or continues the rebase.
 */
final class MergeContinueHandler extends RepositoryJobHandler {

    MergeContinueHandler(@NotNull ActionContext context, @NotNull HostingProviders hosting) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        final RepositoryState2 state = repository.getLayout();
        // NORMAL and BISECTING both disable continue; every other state enables it.
        return state != RepositoryState2.NORMAL && state != RepositoryState2.BISECTING;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        continueOperation(repository);
    }

    @NotNull
    CompletableFuture<OperationResult> continueOperation(@NotNull GitEnvironment root) {
        final RepositoryState2 state = getState(root);
        return submit(root, "Continue", (git, env) -> {
            // --diff-filter=U lists only unmerged paths, so any output means a conflict is left.
            // The GitException then fails the job before anything is committed or continued.
            if (!GitJob.output(git, "diff", "--name-only", "--diff-filter=U").isEmpty()) {
                throw new GitException("There are unresolved conflicts.", "Resolve and stage the conflicting files first.");
            }
            if (state == RepositoryState2.REBASING) {
                env.getRebaseService().continueRebase(ProgressMonitor2.DEFAULT);
            } else {
                git.commit(null, null, ProgressMonitor2.DEFAULT, PasswordProvider.DEFAULT);
            }
            return null;
        });
    }
}

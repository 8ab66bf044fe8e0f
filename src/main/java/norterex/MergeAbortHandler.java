/*
 * Offers aborting whatever operation the repository is in. It is enabled outside the NORMAL state,
 * asks for confirmation, and then submits a job that undoes the operation. Rebases go through the
 * rebase service; every other state uses the git command that RepositoryStateActions gives for it.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Abort: ends the merge, rebase, cherry-pick, revert or bisect in progress and returns to the state
 * before it.
 */
final class MergeAbortHandler extends RepositoryJobHandler {

    MergeAbortHandler(@NotNull ActionContext context) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.getLayout() != RepositoryState2.NORMAL;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final RepositoryState2 state = getState(repository);
        // The state's text, lower-cased, is put into the question.
        new ConfirmDialog("sgAbort", "Abort", "Do you want to abort the " + state.toString().toLowerCase() + "?",
                "Changes made since it started are lost.", "Abort", false, context.getUiContext()).show(new Callback() {
            @Override
            protected void onConfirm() {
                abort(repository);
            }
        });
    }

    @NotNull
    CompletableFuture<OperationResult> abort(@NotNull GitEnvironment root) {
        // The state is read when abort is called, before the job runs, and the job acts on that
        // captured value.
        final RepositoryState2 state = getState(root);
        return submit(root, "Abort", (git, env) -> {
            if (state == RepositoryState2.REBASING) {
                env.getRebaseService().abortRebase(ProgressMonitor2.DEFAULT);
            } else if (state != RepositoryState2.NORMAL) {
                final List<String> command = RepositoryStateActions.abortCommand(state);
                // The list's first element is the git subcommand and the rest are its arguments.
                GitJob.run(git, command.get(0), command.subList(1, command.size()).toArray(String[]::new));
            }
            return null;
        });
    }
}

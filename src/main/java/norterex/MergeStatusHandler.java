/*
 * Reports on an operation in progress. It asks the window to refresh everything, then runs git
 * status in a job whose output becomes the result.
 */
package norterex;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Merge Status: refreshes the window and shows what git says about the operation in progress and
 * its conflicting files.
 */
final class MergeStatusHandler extends RepositoryJobHandler {
    private final EventSink window;

    MergeStatusHandler(@NotNull ActionContext context, @NotNull EventSink window) {
        super(context);
        this.window = window;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.getLayout() != RepositoryState2.NORMAL;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        // The refresh is requested before the status job is submitted, on the calling thread.
        window.refresh(true, Collections.singleton(RefreshScope.ALL), RefreshMode.DEFAULT, null);
        status(repository);
    }

    @NotNull
    CompletableFuture<OperationResult> status(@NotNull GitEnvironment root) {
        // The full output of git status is returned as the job's result text.
        return submit(root, "Merge Status", (git, env) -> GitJob.output(git, "status"));
    }
}

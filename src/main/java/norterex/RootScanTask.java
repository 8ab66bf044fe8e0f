package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The problem check of one repository root for a {@link RepositoryProblemScheduler}. While the
 * check waits on the task queue, the root's path stands in the scheduler's scheduledPaths, so
 * reports for it from elsewhere are left out until the check reports the current state.
 * Unscheduling the root drops the path, and the waiting check then does nothing.
 */
final class RootScanTask {
    private final RepositoryProblemScheduler scheduler;
    private final Path path;

    RootScanTask(@NotNull RepositoryProblemScheduler scheduler, @NotNull Path path) {
        this.scheduler = scheduler;
        this.path = path;
    }

    /**
     * Marks the root's check as waiting.
     */
    void markPending() {
        synchronized (scheduler) {
            scheduler.scheduledPaths.add(path);
        }
    }

    /**
     * Runs the checks on the root and reports them through the scheduler's listener, unless the
     * root was unscheduled meanwhile.
     */
    void check(@NotNull RepoRoot root, @NotNull RepoPath repoPath, @NotNull RepoConfig repository, @NotNull RepositoryValidator validator) {
        synchronized (scheduler) {
            if (!scheduler.scheduledPaths.remove(path)) {
                return;
            }
        }
        RefreshProblemChecker.checkForProblems(scheduler.createListener(), validator, repoPath, repository, root);
    }
}

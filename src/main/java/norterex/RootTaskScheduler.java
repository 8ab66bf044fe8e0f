package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.SubmoduleHelper;

/**
 * Schedules the tasks of one valid repository root: its problem check, queued on the window's
 * task queue. The check opens the root through the client factory and reads repository settings
 * through the submodule helper's config support; gitExecutable and notificationSink are not needed
 * for it.
 */
final class RootTaskScheduler {
    private RootTaskScheduler() {
    }

    static void schedule(@NotNull RepoRoot root, @NotNull RepoPath repoPath, @NotNull TaskQueue taskQueue, @NotNull FileOps gitExecutable,
                         @NotNull RootScanTask scanTask, @NotNull NotificationSink notificationSink, @NotNull GitService clients,
                         @NotNull SubmoduleHelper submoduleHelper) {
        scanTask.markPending();
        taskQueue.submit(filter -> {
            try (ClientEnvironment environment = clients.createClientEnvironment(new ClientRequest(root.getPath()))) {
                scanTask.check(root, repoPath, environment.getRepo(), submoduleHelper.getConfigSupport());
            }
        });
    }
}

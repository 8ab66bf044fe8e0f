/*
 * Sets up a repeating job on the app scheduler. While the background fetch setting is enabled, the
 * job runs `git fetch --all` for each open repository as a task of the progress tracker. A
 * successful fetch reports the path to the RepoSource as changed, and a failed one runs showTasks.
 * The interval is read once at start, so a later change to it does not reschedule the job.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * The background fetch: while it is enabled in the preferences, the open repositories are
 * fetched (`git fetch --all`) every interval minutes as background tasks. A failed fetch is
 * logged and the task list is shown.
 */
public final class RepoWatcher {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.fetch");

    private RepoWatcher() {
    }

    public static void start(@NotNull RepoLister lister, @NotNull Map<String, Object> groups, @NotNull BackgroundFetchSetting backgroundFetch, @NotNull Map<String, Object> refreshSettings, @NotNull ProgressTracker tracker, @NotNull RepoSource repoSource, @NotNull Runnable showTasks, @NotNull MessageQueue messageQueue, @NotNull Options options) {
        // The first run also waits one interval, and each later run starts that long after the
        // previous one ended.
        final long minutes = backgroundFetch.getIntervalMinutes();
        AppSystem.getScheduler().scheduleWithFixedDelay(() -> {
            // Checked on every run, so turning the setting off pauses fetching without cancelling
            // the job.
            if (!backgroundFetch.isEnabled()) {
                return;
            }
            for (Repository2 repository : lister.getOpenRepositories()) {
                final Path path = repository.getPath();
                tracker.run("Fetching " + repository.getName(), () -> {
                    if (fetch(path)) {
                        repoSource.changed(path);
                    } else {
                        showTasks.run();
                    }
                });
            }
        }, minutes, minutes, TimeUnit.MINUTES);
    }

    private static boolean fetch(@NotNull Path path) {
        try {
            // Merging stderr into stdout lets one read capture all messages for the log, and no
            // error pipe is left unread.
            final Process process = new ProcessBuilder("git", "fetch", "--all").directory(path.toFile()).redirectErrorStream(true).start();
            final String output = new String(process.getInputStream().readAllBytes());
            // The output is read to its end before waiting, so the exit code is taken only after
            // the stream closes.
            if (process.waitFor() == 0) {
                return true;
            }
            LOG.warn("background fetch of " + path + " failed: " + output);
        } catch (IOException e) {
            LOG.warn("background fetch of " + path + " failed", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the fetch counts as failed, so showTasks runs.
            Thread.currentThread().interrupt();
        }
        return false;
    }
}

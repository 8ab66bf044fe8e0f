/*
 * Debounces stage and unstage requests per file and runs only the latest request for each file on
 * the task queue. Each schedule call replaces any pending task for that file in its map and starts
 * a timer of DELAY. When a timer fires, it queues its task only if that task is still the one
 * mapped, so older timers for the file do nothing. Stage and unstage use separate maps, so a
 * pending stage and a pending unstage for the same file both run.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.miratra.io.CharsetInfoProvider;
import com.miratra.io.FallbackHandler;
import org.jetbrains.annotations.NotNull;

public abstract class PendingChangeScheduler implements ChangeScheduler {

  private static final int               DELAY = 500;

  private final Map<Path, ClientEnvironmentRunner> pendingSyncs;
  private final Map<Path, ClientEnvironmentRunner> pendingUnstages;
  private final TaskStateHolder        context;
  private final ClientFactory          environmentFactory;
  private final Options                taskQueue;
  private final CommandFilter             dispatcher;

  protected PendingChangeScheduler(@NotNull TaskStateHolder context, @NotNull ClientFactory environmentFactory, @NotNull Options taskQueue, @NotNull CommandFilter dispatcher) {

    pendingSyncs = new HashMap<>();
    pendingUnstages = new HashMap<>();

    this.context = context;
    this.environmentFactory = environmentFactory;
    this.taskQueue = taskQueue;
    this.dispatcher = dispatcher;
  }

  protected final void scheduleStage(Labelled context, Session session, CharsetInfoProvider leftDocument, FallbackHandler rightLines) {

    // The pending maps are plain HashMaps, so scheduling is confined to the UI thread.
    ApplicationThread.assertUiThread();

    Path file = Labelled.toPath(context);

    ClientEnvironmentRunner task = new StageBlockTask(context, session, leftDocument, rightLines, environmentFactory, this.context);

    putDelayed(file, task, pendingSyncs);
  }

  protected final void scheduleUnstage(Labelled context, Session session, CharsetInfoProvider leftDocument, FallbackHandler rightLines) {

    ApplicationThread.assertUiThread();

    Path file = Labelled.toPath(context);

    ClientEnvironmentRunner task = new UnstageBlockTask(context, session, leftDocument, rightLines, environmentFactory, this.context);

    putDelayed(file, task, pendingUnstages);
  }

  // Only the most recent task per file is queued once the delay has passed.
  private void putDelayed(Path file, ClientEnvironmentRunner task, Map<Path, ClientEnvironmentRunner> pending) {

    pending.put(file, task);

    ApplicationThread.runDelayed(DELAY, () -> {
      // Identity check. Example: stage task A is scheduled, then task B for the same file before
      // the delay ends. A's timer sees B in the map and returns, while B's timer removes B and
      // queues it.
      if (task != pending.get(file)) {
        return;
      }
      pending.remove(file);
      taskQueue.execute(() -> {
        try {
          // The task runs with a hidden progress dialog, and its Git errors go to ExceptionHandler
          // with the dispatcher's UI context.
          task.run(ProgressDialog.HIDDEN, CommitFilter.NONE);
        } catch (GitException e) {
          ExceptionHandler.handle(e, false, dispatcher.getUiContext());
        }
      });
    });
  }
}

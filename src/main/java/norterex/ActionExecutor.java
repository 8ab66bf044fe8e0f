package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the work of a window's actions: Git jobs through the window's {@link JobRunner}, and other
 * background work (e.g. a scan before a dialog) on the background executor.
 */
public final class ActionExecutor {
  private final JobRunner jobs;
  private final Executor background;

  public ActionExecutor(@NotNull JobRunner jobs, @NotNull Executor background) {
    this.jobs = jobs;
    this.background = background;
  }

  public void execute(@NotNull Runnable task) {
    background.execute(task);
  }

  public void execute(@NotNull GitOperation job, @NotNull TaskHandle handle) {
    jobs.submit(job, handle.toJobOptions());
  }
}

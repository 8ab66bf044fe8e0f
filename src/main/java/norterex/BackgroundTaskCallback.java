package norterex;

/**
 * The cancel token of a {@link BackgroundTask2}'s work: cancelled once the program shuts down.
 */
final class BackgroundTaskCallback implements CommitFilter {
  private final BackgroundTask2 task;

  BackgroundTaskCallback(BackgroundTask2 task) {
    this.task = task;
  }

  @Override
  public boolean isCancelled() {
    return task.isRunning();
  }
}

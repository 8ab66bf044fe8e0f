package norterex;

/**
 * Runs when the program shuts down: marks the {@link BackgroundTask2}'s shutdown as running, so its
 * work is cancelled, and waits a little for the work still active to end.
 */
final class BackgroundTaskShutdownHook implements Runnable {
  private static final long WAIT_MILLIS = 2000;

  private final BackgroundTask2 task;
  private final String command;

  BackgroundTaskShutdownHook(BackgroundTask2 task, String command) {
    this.task = task;
    this.command = command;
  }

  @Override
  public void run() {
    synchronized (task) {
      task.running = true;
    }
    BackgroundTask2.log.info("Shutting down " + command);
    final long end = System.currentTimeMillis() + WAIT_MILLIS;
    while (System.currentTimeMillis() < end) {
      synchronized (task) {
        if (task.activeCount <= 0) {
          return;
        }
      }
      try {
        Thread.sleep(20);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
    BackgroundTask2.log.warn(command + " still has active work at shutdown");
  }
}

/*
 * Tracks a background command. Construction registers a shutdown hook for it, and a callback bound
 * to this instance is exposed as a CommitFilter. The active count and the running flag are read
 * and changed under the instance lock.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BackgroundTask2
{
  static final Logger2 log = LogFactory.getLogger("norterex.repository.backgroundTask");

  @NotNull
  public CommitFilter getCallback()
  {
    return callback;
  }

  private final CommitFilter callback = new BackgroundTaskCallback(this);

  boolean running;
  int activeCount;

  public BackgroundTask2(final String cmd)
  {
    ShutdownRegistry.register(new BackgroundTaskShutdownHook(this, cmd));
  }

  public synchronized void adjustActiveCount(final boolean up)
  {
    activeCount += up ? 1 : -1;
  }

  public synchronized boolean isRunning()
  {
    return running;
  }
}

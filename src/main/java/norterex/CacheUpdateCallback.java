package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Cache callback that updates the log graph when the active cache reports a new state. Updates are held back until
 * the initial delay has passed and while a previous update is still being applied.
 */
class CacheUpdateCallback implements OperationContext {
  /**
   * Only an active callback applies updates; an inactive one logs and returns.
   */
  final boolean active;
  final AbstractLogGraph cache;
  private volatile long nextUpdateTime;
  private volatile String lastLogMessage;
  private volatile int lastState;

  CacheUpdateCallback(AbstractLogGraph cache, boolean active) {
    this.cache = cache;
    this.active = active;
    // No graph update is applied during the first 500 ms after construction.
    nextUpdateTime = System.currentTimeMillis() + 500;
  }

  @Override
  public boolean process(
    final int state,
    final GraphResult graphState,
    final @NotNull GraphSource graphCache,
    final @NotNull CacheWriter servicesWriter) {

    if (graphCache != cache.getGraph()) {
      // Ignoring events for another cache
      if (AbstractLogGraph.log.isDebugEnabled()) {
        logIfChanged("Ignoring callback for inactive cache " + graphCache.getName());
      }
      // Always returns false, on every path through this method.
      return false;
    }

    if (state != lastState && active) {
      if (AbstractLogGraph.log.isDebugEnabled()) {
        logIfChanged("Processing callback for active cache " + graphCache.getName());
      }

      // The state is recorded after the readiness and delay checks, so a later callback with the
      // same state goes to the else branch only once the state has been applied.
      if (!cache.isGraphReady(graphState)) {
        return false;
      }

      if (System.currentTimeMillis() < nextUpdateTime) {
        return false;
      }

      lastState = state;
      nextUpdateTime = Long.MAX_VALUE;
      servicesWriter.updateGraph();

      ApplicationThread.runLater(() -> {
        try {
          cache.applyResult(graphState, null, true, true);
        } finally {
          // After the result is applied, or failed to apply, the next update waits at least 100 ms.
          nextUpdateTime = System.currentTimeMillis() + 100;
        }
      }, cache.context);
    } else {
      // Ignoring events for obsolete graph nodes for same cache
      if (AbstractLogGraph.log.isDebugEnabled()) {
        logIfChanged("Ignoring callback for obsolete nodes for " + graphCache.getName());
      }
    }
    return false;
  }

  @Override
  public @NotNull ProgressMonitor2 getProgressMonitor() {
    return ProgressMonitor2.DEFAULT;
  }

  // Logs the message only if it differs from the previous one
  private void logIfChanged(String message) {
    if (Objects.equals(message, lastLogMessage)) {
      return;
    }
    AbstractLogGraph.log.debug(message);
    lastLogMessage = message;
  }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes the log window's commit details when a hosting provider's data changes.
 */
final class LogEventListener implements EventBus.Listener {
    private final LogView view;

    LogEventListener(@NotNull LogView view) {
        this.view = view;
    }

    @Override
    public void changed(@NotNull Object event) {
        UiThread.asyncExec(view.commitRefresher::refresh, view);
    }
}

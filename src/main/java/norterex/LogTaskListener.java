package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the busy cursor in the log window while its task queue runs or holds a task that is not
 * a background refresh.
 */
final class LogTaskListener implements TaskQueue.Listener {
    private final LogView view;
    private final SelectionHandler busyHandler;

    LogTaskListener(@NotNull LogView view, @NotNull SelectionHandler busyHandler) {
        this.view = view;
        this.busyHandler = busyHandler;
    }

    @Override
    public void onTasksChanged(@NotNull TaskQueue queue) {
        busyHandler.setBusy(view.isBusy());
    }
}

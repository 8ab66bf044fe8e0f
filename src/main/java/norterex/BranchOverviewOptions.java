package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the branch overview of a window works with: the window's git sessions and task queue, the
 * window it refreshes, its notification queue and the parent of its dialogs.
 */
public final class BranchOverviewOptions {
    private final ClientFactory clientFactory;
    private final RefreshTarget updater;
    private final MessageQueue notifications;
    private final UiContext uiContext;
    private final TaskGroup taskQueue;

    public BranchOverviewOptions(@NotNull ClientFactory clientFactory, @NotNull TaskGroup taskQueue, @NotNull RefreshTarget updater, @NotNull MessageQueue notifications, @NotNull UiContext uiContext) {
        this.clientFactory = clientFactory;
        this.taskQueue = taskQueue;
        this.updater = updater;
        this.notifications = notifications;
        this.uiContext = uiContext;
    }

    @NotNull
    public ClientFactory getClientFactory() {
        return clientFactory;
    }

    @NotNull
    public TaskGroup getTaskQueue() {
        return taskQueue;
    }

    @NotNull
    public RefreshTarget getUpdater() {
        return updater;
    }

    @NotNull
    public MessageQueue getNotifications() {
        return notifications;
    }

    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }
}

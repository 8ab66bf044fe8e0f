package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The background work of one repository window, as its actions hand it on: tasks, git jobs and
 * tasks with a UI step run one after another off the UI thread; failures are shown in the window.
 * The window's {@link TaskQueue} is its task group.
 */
public interface TaskGroup extends Options {

    /** Queues a task that needs nothing but the cancel filter. */
    void submit(@NotNull Task task);

    /** Queues a job on its repository; its result or failure is shown in the window afterwards. */
    void submit(@NotNull GitOperation operation, @NotNull JobOptions options);

    /** Queues the task; the UI step it returns runs on the UI thread afterwards. */
    void schedule(@NotNull TaskQueue.ContextTask task);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs work as a named background task: the task is listed in {@link BackgroundTasks} while it
 * runs. A standalone tracker shows the list when its first task starts.
 */
public final class ProgressTracker implements ViewFactory {
    private final BackgroundTasks tasks;
    private final boolean standalone;
    private final UiContext uiContext;
    private boolean shown;

    public ProgressTracker(@NotNull BackgroundTasks tasks, boolean standalone, @NotNull UiContext uiContext) {
        this.tasks = tasks;
        this.standalone = standalone;
        this.uiContext = uiContext;
    }

    /** A tracker listing its tasks in the background tasks of the context's services. */
    public ProgressTracker(@NotNull com.miratra.norterex.RepositoryContext context, boolean standalone, @NotNull UiContext uiContext) {
        this(context.getServices().getBackgroundTasks(), standalone, uiContext);
    }

    public void run(@NotNull String name, @NotNull Runnable work) {
        tasks.add(name);
        synchronized (this) {
            if (standalone && !shown) {
                shown = true;
                tasks.show(false, uiContext);
            }
        }
        try {
            work.run();
        } finally {
            tasks.remove(name);
        }
    }

    /** Runs the work off the UI thread, listed as a background task while it runs. */
    @Override
    public void execute(@NotNull Runnable runnable) {
        final Thread thread = new Thread(() -> run("Background task", runnable), "norterex-background-task");
        thread.setDaemon(true);
        thread.start();
    }
}

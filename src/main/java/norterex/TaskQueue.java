package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.eclipse.jgit.lib.ProgressMonitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The background work of one window: tasks run one after another on a worker thread, in the order
 * they were queued. What a task hands back for the UI runs afterwards on the UI thread, with the
 * window's UI context. Listeners hear on the UI thread whenever a task is queued, starts or ends.
 * Once disposed, the queue drops waiting tasks and takes no new ones.
 */
public class TaskQueue implements TaskGroup {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.taskQueue");

    /**
     * A task that runs with the queue's context; it returns the step to run on the UI thread
     * afterwards, or null for none.
     */
    @FunctionalInterface
    public interface ContextTask {
        @Nullable
        Consumer<UiContext> run(@NotNull OperationContext context, @NotNull ProgressMonitor monitor) throws GitException;
    }

    /** Told on the UI thread that the running or waiting tasks changed. */
    public interface Listener {
        void onTasksChanged(@NotNull TaskQueue queue);
    }

    @NotNull
    private final CommandFilter commands;
    @NotNull
    private final JobRunner jobs;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "TaskQueue");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Runnable> queued = new ArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private Runnable current;
    private volatile boolean disposed;

    /**
     * Jobs ({@link GitOperation}s) open their client environment through clients and report what
     * they changed to prompt; UI steps run in the UI context of commands.
     */
    public TaskQueue(@NotNull ClientFactory clients, @NotNull PromptPolicy prompt, @NotNull CommandFilter commands) {
        this.commands = commands;
        this.jobs = new JobRunner(clients, this::enqueue, prompt, ProgressMonitor2.DEFAULT);
    }

    public void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    /** Queues a task that needs nothing but the cancel filter; the filter reports cancelled once the queue is disposed. */
    @Override
    public void submit(@NotNull Task task) {
        enqueue(() -> {
            try {
                task.run(() -> disposed);
            } catch (UpdateException e) {
                LOG.debug("Task " + task.getName() + " cancelled", e);
            } catch (GitException e) {
                ExceptionHandler.handle(e, false, commands.getUiContext());
            }
        });
    }

    /** Queues plain work; it runs on the worker thread in turn with the tasks. */
    @Override
    public void execute(@NotNull Runnable runnable) {
        enqueue(runnable);
    }

    /** Queues a job on its repository; a failure is shown in the window. */
    @Override
    public void submit(@NotNull GitOperation operation, @NotNull JobOptions options) {
        GitJob.report(jobs.submit(operation, options), commands.getUiContext());
    }

    /** Queues the task; its UI step, or the failure, is shown in the window afterwards. */
    @Override
    public void schedule(@NotNull ContextTask task) {
        enqueue(() -> {
            final UiContext ui = commands.getUiContext();
            try {
                // The task's JGit monitor reports cancelled once the queue is disposed, as submit's filter does.
                final Consumer<UiContext> step = task.run(() -> ProgressMonitor2.DEFAULT, new CancellationProgressMonitor(() -> {
                    if (disposed) {
                        throw new CommandAbortedException();
                    }
                }));
                if (step != null) {
                    ApplicationThread.invokeLater(() -> step.accept(ui));
                }
            } catch (GitException e) {
                ExceptionHandler.handle(e, false, ui);
            }
        });
    }

    /** Queues a background refresh of one open repository. */
    public void schedule(@NotNull BackgroundRefreshTask task) {
        schedule((context, monitor) -> {
            task.run(context, monitor);
            return null;
        });
    }

    /** The task running now, null when the queue is idle. */
    @Nullable
    public synchronized Runnable getCurrentTask() {
        return current;
    }

    /** The tasks waiting to run, in their order. */
    @NotNull
    public synchronized List<Runnable> getQueuedTasks() {
        return new ArrayList<>(queued);
    }

    /** Drops the waiting tasks; the running one finishes, and later tasks are ignored. */
    public void dispose() {
        synchronized (this) {
            disposed = true;
            queued.clear();
        }
        worker.shutdown();
        listeners.clear();
    }

    private void enqueue(@NotNull Runnable entry) {
        synchronized (this) {
            if (disposed) {
                LOG.debug("Ignoring task queued after dispose");
                return;
            }
            queued.add(entry);
        }
        fireChanged();
        worker.execute(() -> runEntry(entry));
    }

    private void runEntry(@NotNull Runnable entry) {
        synchronized (this) {
            if (!queued.remove(entry)) {
                return;
            }
            current = entry;
        }
        fireChanged();
        try {
            entry.run();
        } catch (RuntimeException e) {
            LOG.error(e.getMessage(), e);
        } finally {
            synchronized (this) {
                current = null;
            }
            fireChanged();
        }
    }

    private void fireChanged() {
        ApplicationThread.invokeLater(() -> {
            for (Listener listener : listeners) {
                listener.onTasksChanged(this);
            }
        });
    }
}

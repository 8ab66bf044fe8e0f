package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the loads of a log graph view on the view's background executor, in the order they were
 * asked for, and cancels them when the view drops what it shows.
 */
final class GraphLoader {
    @NotNull
    private final Options options;
    /** The loads queued or running. */
    private final List<Load> loads = new ArrayList<>();

    GraphLoader(@NotNull Options options, @NotNull LoadSettings loadSettings) {
        this.options = options;
    }

    /**
     * Queues the task. Unless forced, it is dropped when a task of the same name for the same
     * repository is still waiting to start. The task stops once the filter or {@link #cancelAll()}
     * cancels it.
     */
    @NotNull
    TaskHandle run(@NotNull GraphRunTask task, boolean force, @NotNull ProgressDialog listener, @NotNull CommitFilter filter) {
        final TaskHandle handle = new TaskHandle(task.getName()).setOwner(task.getCommit());
        final Load load = new Load(task);
        synchronized (this) {
            if (!force) {
                for (Load other : loads) {
                    if (!other.started && other.task.getName().equals(task.getName()) && ClientRequest.isSame(other.task.getCommit(), task.getCommit())) {
                        return handle;
                    }
                }
            }
            loads.add(load);
        }
        options.execute(() -> {
            synchronized (this) {
                load.started = true;
                if (load.cancelled) {
                    loads.remove(load);
                    return;
                }
            }
            try {
                task.run(listener, () -> load.cancelled || filter.isCancelled());
            } finally {
                synchronized (this) {
                    loads.remove(load);
                }
            }
        });
        return handle;
    }

    /** Cancels the loads queued or running. */
    synchronized void cancelAll() {
        for (Load load : loads) {
            load.cancelled = true;
        }
    }

    private static final class Load {
        final GraphRunTask task;
        boolean started;
        volatile boolean cancelled;

        Load(GraphRunTask task) {
            this.task = task;
        }
    }
}

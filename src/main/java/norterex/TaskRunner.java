package norterex;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

/**
 * Runs submitted tasks one after another on a background thread: higher priorities first, equal
 * ones in the order submitted. {@link #cancel()} drops the waiting tasks and tells the running
 * one, through its {@link CommitFilter}, that it is cancelled.
 */
public class TaskRunner implements TaskStateHolder {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.taskRunner");

    private final AtomicLong sequence = new AtomicLong();
    /** Raised by each cancel; a task belongs to the generation it was submitted in. */
    private final AtomicInteger generation = new AtomicInteger();
    private final ThreadPoolExecutor executor;
    private volatile TaskState state = TaskState.OK;

    public TaskRunner() {
        executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<>(), runnable -> {
            final Thread thread = new Thread(runnable, "TaskRunner");
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    /** Queues the task with priority 0. */
    public void submit(@NotNull Task task) {
        submit(0, task);
    }

    /** Queues work that needs no cancel check. */
    public void submit(int priority, @NotNull Runnable runnable) {
        submit(priority, filter -> runnable.run());
    }

    public void submit(int priority, @NotNull Task task) {
        executor.execute(new Entry(task, priority, sequence.getAndIncrement(), generation.get()));
    }

    /** Records how the last piece of work ended; set on the UI thread. */
    public void setState(@NotNull TaskState state) {
        this.state = state;
    }

    @NotNull
    public TaskState getState() {
        return state;
    }

    /** Drops the waiting tasks and marks the running one cancelled. */
    public void cancel() {
        generation.incrementAndGet();
        executor.getQueue().clear();
    }

    private final class Entry implements Runnable, Comparable<Entry> {
        private final Task task;
        private final int priority;
        private final long order;
        private final int taskGeneration;

        Entry(@NotNull Task task, int priority, long order, int taskGeneration) {
            this.task = task;
            this.priority = priority;
            this.order = order;
            this.taskGeneration = taskGeneration;
        }

        @Override
        public void run() {
            final CommitFilter cancelled = () -> generation.get() != taskGeneration;
            if (cancelled.isCancelled()) {
                return;
            }
            try {
                task.run(cancelled);
            } catch (Exception e) {
                LOG.error("Task " + task.getName() + " failed", e);
            }
        }

        @Override
        public int compareTo(@NotNull Entry other) {
            if (priority != other.priority) {
                return Integer.compare(other.priority, priority);
            }
            return Long.compare(order, other.order);
        }
    }
}

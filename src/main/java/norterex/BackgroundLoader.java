package norterex;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs one background task at a time on the executor: scheduling a new task cancels the one
 * before, so only the latest result counts.
 */
public final class BackgroundLoader {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.background");

    @NotNull
    private final Options executor;
    @Nullable
    private AtomicBoolean current;

    public BackgroundLoader(@NotNull Options executor) {
        this.executor = executor;
    }

    public synchronized void schedule(@NotNull BackgroundTask task) {
        if (current != null) {
            current.set(true);
        }
        final AtomicBoolean cancelled = new AtomicBoolean();
        current = cancelled;
        executor.execute(() -> {
            try {
                task.onPrepared(cancelled::get);
            } catch (UpdateException e) {
                // cancelled: a newer task replaced this one
            } catch (RuntimeException e) {
                if (!cancelled.get()) {
                    LOG.error(task.getName() + ": " + e.getMessage(), e);
                }
            }
        });
    }
}

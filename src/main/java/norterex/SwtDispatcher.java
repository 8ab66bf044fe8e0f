package norterex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link Options} of the SWT application: each task runs on a pooled daemon thread, so the
 * event loop stays free.
 */
public final class SwtDispatcher implements Options {
    private static final AtomicInteger COUNT = new AtomicInteger();

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "norterex-worker-" + COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void execute(@NotNull Runnable runnable) {
        executor.execute(runnable);
    }
}

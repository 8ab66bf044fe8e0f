package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Jobs to run when the JVM shuts down, in the order they were registered, each in its own guard so
 * one failure does not stop the others.
 */
public final class ShutdownRegistry {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.shutdown");
    private static final List<Runnable> tasks = new ArrayList<>();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(ShutdownRegistry::runAll, "norterex-shutdown"));
    }

    private ShutdownRegistry() {
    }

    public static synchronized void register(@NotNull Runnable task) {
        tasks.add(task);
    }

    private static void runAll() {
        final List<Runnable> copy;
        synchronized (ShutdownRegistry.class) {
            copy = new ArrayList<>(tasks);
        }
        for (Runnable task : copy) {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOG.error("shutdown task failed: " + task, e);
            }
        }
    }
}

/*
 * Holds the program's shared two-thread scheduler for background work and the logger its threads
 * use to report jobs that throw a RuntimeException. Pool threads are daemons named
 * norterex-scheduler.
 */
package norterex;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.jetbrains.annotations.NotNull;

/**
 * Program-wide services: the scheduler for periodic background work (daemon threads) and the
 * logger that reports its failures.
 */
public final class AppSystem {
    /**
     * Volatile and read only when a job fails, so a logger set through setLogger applies to every
     * failure after the call.
     */
    private static volatile Logger2 logger = LogFactory.getLogger("norterex.system");
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, runnable -> {
        final Thread thread = new Thread(() -> {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                logger.error("background job failed", e);
            }
        }, "norterex-scheduler");
        // Daemon threads do not keep the JVM alive once the other threads end.
        thread.setDaemon(true);
        return thread;
    });

    private AppSystem() {
    }

    public static void setLogger(@NotNull Logger2 log) {
        logger = log;
    }

    @NotNull
    public static ScheduledExecutorService getScheduler() {
        return scheduler;
    }
}

package norterex;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

/**
 * The two executors views run their work on: the application (UI) thread and a shared pool of
 * background daemon threads.
 */
public final class Threads {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "background");
        thread.setDaemon(true);
        return thread;
    });

    private Threads() {
    }

    /** Runs work later on the application thread. */
    @NotNull
    public static Executor getForeground() {
        return runnable -> ApplicationThread.getMain().getDisplay().asyncExec(runnable);
    }

    @NotNull
    public static Executor getBackground() {
        return BACKGROUND;
    }
}

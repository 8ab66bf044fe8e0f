package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs code on the SWT user-interface thread. The owner passed with a runnable names the part
 * that asked for it, for the log.
 */
public final class UiThread {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.ui.thread");

    private UiThread() {
    }

    /** Throws when not called on the user-interface thread. */
    public static void checkThread() {
        if (Display.getCurrent() == null) {
            throw new IllegalStateException("Not on the UI thread: " + Thread.currentThread().getName());
        }
    }

    /** Posts the runnable to run later on the user-interface thread. */
    public static void asyncExec(@NotNull Runnable runnable, @NotNull Object owner) {
        // Display.getDefault() off the UI thread would make a new display there once the app's is gone.
        ApplicationThread.asyncExec(runnable, owner);
    }

    /** Runs the runnable at once on the user-interface thread, else posts it there. */
    public static void execOrSchedule(@NotNull Runnable runnable, @NotNull Object owner) {
        if (Display.getCurrent() != null) {
            runnable.run();
        } else {
            asyncExec(runnable, owner);
        }
    }
}

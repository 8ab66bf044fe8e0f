package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs work on the UI thread of a display, from any thread.
 */
public final class DisplayProxy {
    private final Display display;

    public DisplayProxy(@NotNull Display display) {
        this.display = display;
    }

    /** Runs the work now on the UI thread, or hands it to the UI thread and waits. */
    public void run(@NotNull Runnable work) {
        if (display.getThread() == Thread.currentThread()) {
            work.run();
        } else if (!display.isDisposed()) {
            display.syncExec(work);
        }
    }
}

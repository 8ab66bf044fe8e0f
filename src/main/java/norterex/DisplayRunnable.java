package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * A job run on the UI thread of a display and waited for; nothing runs once the display is gone.
 */
public abstract class DisplayRunnable implements Runnable {
    private final Display display;

    protected DisplayRunnable(@NotNull Display display) {
        this.display = display;
    }

    protected abstract void execute();

    @Override
    public final void run() {
        if (!display.isDisposed()) {
            display.syncExec(this::execute);
        }
    }
}

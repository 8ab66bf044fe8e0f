package norterex;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * A timer on the UI thread: {@link #tick()} runs every timeout milliseconds after
 * {@link #start()} (once when not cycled) until {@link #stop()} or until the target widget is
 * disposed.
 */
public abstract class RepeatingTimer {
    private final int timeout;
    private final boolean cycled;
    private final Widget target;
    private volatile boolean running;

    protected RepeatingTimer(int timeout, boolean cycled, @NotNull Widget target) {
        this.timeout = timeout;
        this.cycled = cycled;
        this.target = target;
    }

    protected abstract void tick();

    public final void start() {
        running = true;
        schedule();
    }

    public final void stop() {
        running = false;
    }

    private void schedule() {
        target.getDisplay().timerExec(timeout, () -> {
            if (!running || target.isDisposed()) {
                return;
            }
            tick();
            if (cycled && running) {
                schedule();
            } else {
                running = false;
            }
        });
    }
}

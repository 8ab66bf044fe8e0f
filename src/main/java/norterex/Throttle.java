package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Runs flush() on the invoker's UI thread delay milliseconds after requestUpdate(), once for all
 * requests made in that time. With restartOnRequest each new request starts the delay again, so
 * flush waits for a quiet period. Nothing runs once the invoker is disposed or after
 * cancelPending().
 */
abstract class Throttle {
    private final int delay;
    private final boolean restartOnRequest;
    private final Widget invoker;
    private Runnable pending;

    protected Throttle(int delay, boolean restartOnRequest, @NotNull Widget invoker) {
        this.delay = delay;
        this.restartOnRequest = restartOnRequest;
        this.invoker = invoker;
    }

    protected abstract void flush();

    /** May be called from any thread. */
    public void requestUpdate() {
        if (invoker.isDisposed()) {
            return;
        }
        final Display display = invoker.getDisplay();
        display.asyncExec(() -> {
            if (pending != null && !restartOnRequest) {
                return;
            }
            final Runnable run = new Runnable() {
                @Override
                public void run() {
                    if (pending != this || invoker.isDisposed()) {
                        return;
                    }
                    pending = null;
                    flush();
                }
            };
            pending = run;
            display.timerExec(delay, run);
        });
    }

    /** Drops a flush that has not run yet. May be called from any thread. */
    public void cancelPending() {
        if (invoker.isDisposed()) {
            return;
        }
        invoker.getDisplay().asyncExec(() -> pending = null);
    }
}

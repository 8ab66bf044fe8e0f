package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A delayed run on the UI thread for something shown in a window: it runs once the delay after it
 * was created, and again the delay after each {@link #cancel()}, which drops a run that is still
 * due, so that a burst of changes ends in one run. Nothing runs once the owner is disposed.
 */
abstract class TimerBase {
    private final int millis;
    private final boolean executeOnEdt;
    @NotNull
    private final LogViewOptions options;
    /** The run that is due; a run that is no longer this one does nothing. */
    private Runnable due;

    /**
     * @param executeOnEdt true runs the work in the timer's event itself; false posts it behind the
     *                     events already queued on the UI thread
     */
    protected TimerBase(int millis, boolean executeOnEdt, @NotNull LogViewOptions options) {
        this.millis = millis;
        this.executeOnEdt = executeOnEdt;
        this.options = options;
        schedule();
    }

    protected abstract void execute();

    /** Drops the run that is due and waits the delay again. */
    public void cancel() {
        schedule();
    }

    private void schedule() {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (TimerBase.this) {
                    if (due != this) {
                        return;
                    }
                    due = null;
                }
                if (options.isDisposed()) {
                    return;
                }
                if (executeOnEdt) {
                    execute();
                } else {
                    ApplicationThread.asyncExec(() -> {
                        if (!options.isDisposed()) {
                            execute();
                        }
                    });
                }
            }
        };
        synchronized (this) {
            due = run;
        }
        ApplicationThread.runDelayed(millis, run);
    }
}

package norterex;

/**
 * Work to do once a dialog or job is done. A subclass overrides the one hook it needs; the
 * others do nothing. {@link #call()} runs the hooks.
 */
public abstract class Callback {
    public final void call() {
        run();
        execute();
        runAction();
        onConfirm();
        onConfirmed();
        onDone();
    }

    protected void run() {
    }

    protected void execute() {
    }

    protected void runAction() {
    }

    protected void onConfirm() {
    }

    protected void onConfirmed() {
    }

    protected void onDone() {
    }
}

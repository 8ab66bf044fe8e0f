package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a dialog that a subclass creates, on the UI thread, and returns when it is closed.
 */
public abstract class DialogOpener implements Runnable {
    @NotNull
    protected abstract AbstractDialog createDialog();

    @Override
    public void run() {
        ApplicationThread.syncExec(() -> createDialog().open());
    }
}

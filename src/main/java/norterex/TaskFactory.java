package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a setup dialog made by {@link #createTask()} on the UI thread and waits for its end.
 */
public abstract class TaskFactory {
    @NotNull
    protected abstract SetupTask createTask();

    /**
     * True when the dialog ended with a licence, false when it was cancelled.
     */
    public boolean run() {
        return ApplicationThread.syncCall(() -> createTask().open(), false);
    }
}

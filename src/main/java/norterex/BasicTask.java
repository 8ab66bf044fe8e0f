package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background task that needs nothing but progress reporting and the cancel filter.
 */
public abstract class BasicTask implements Task {

    protected BasicTask() {
    }

    /**
     * Does the work; a GitException reaches whoever runs the task.
     */
    @Nullable
    protected abstract TaskResult run(@NotNull ProgressDialog progressDialog, @NotNull CommitFilter filter) throws GitException;

    /**
     * Runs the task without reporting progress; its result is dropped.
     */
    @Override
    public void run(@NotNull CommitFilter filter) {
        run(ProgressDialog.NONE, filter);
    }
}

/*
 * Keeps the last queued compare state and submits a task on a queued runner only when that state
 * changes. Each task is wrapped so the state is cleared once it ends.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

class CompareUpdaterBase
{
    private final TaskRunner loader;

    @Nullable
    CommitFile beforeCommit;
    @Nullable
    CommitPath beforePath;
    @Nullable
    CommitPath afterPath;
    @Nullable
    CompareExtra extra;

    protected CompareUpdaterBase(final Options options)
    {
        this.loader = new QueuedTaskRunner(options);
    }

    protected final void setState(CommitFile beforeCommit, CommitPath beforePath, CommitPath afterPath, CompareExtra extra, Task task)
    {
        // Repeated calls with the same four values are ignored while a task for them is pending or
        // running.
        if (!Objects.equals(this.beforeCommit, beforeCommit) || !Objects.equals(this.beforePath, beforePath) || !Objects.equals(this.afterPath, afterPath) || !Objects.equals(this.extra, extra)) {
            this.beforeCommit = beforeCommit;
            this.beforePath = beforePath;
            this.afterPath = afterPath;
            this.extra = extra;

            loader.submit(new StateResetTask(this, task));
        }
    }

    public void cancel()
    {
        loader.cancel();
    }
}

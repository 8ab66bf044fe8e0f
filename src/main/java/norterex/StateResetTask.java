/*
 * Wraps a task so that, once it ends normally or by exception, the owning updater's before commit,
 * paths and extra are cleared and an equal state can be queued again.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StateResetTask implements Task
{
    final Task task;
    final CompareUpdaterBase owner;

    StateResetTask(final CompareUpdaterBase owner, final Task task)
    {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public String getName()
    {
        return task.getName();
    }

    @Override
    public void run(@NotNull final CommitFilter filter) throws UpdateException
    {
        try {
            task.run(filter);
        } finally {
            owner.beforeCommit = null;
            owner.beforePath = null;
            owner.afterPath = null;
            owner.extra = null;
        }
    }
}

/*
 * Wraps one stash entry as a task named by the entry's subject; running it hands the entry and the
 * request's repository root to the owning StashActions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ContextualTask
    extends LoggingInit
{

    private final StashEntry context;
    private final ActionEvent request;
    final StashActions owner;

    protected ContextualTask(StashActions owner, StashEntry stashEntry, @NotNull ActionEvent request)
    {
        super(stashEntry.getSubject());
        this.owner = owner;
        this.context = stashEntry;
        this.request = request;
    }

    @Override
    protected void execute()
    {
        RepoRoot repoRoot = request.getRepoRoot();
        // Without a repository root the task does nothing.
        if (repoRoot == null)
            return;
        owner.applyToStash(context, false, repoRoot);
    }
}

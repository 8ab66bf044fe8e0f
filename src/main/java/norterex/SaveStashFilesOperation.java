/*
 * Git operation that saves the changes of a file list into a new stash, optionally keeping the
 * index and using a message, and can apply that stash straight back before reporting the files as
 * updated.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SaveStashFilesOperation
    extends BaseCollectionOperation
{

    private final boolean keepIndex;
    private final boolean reapply;
    /**
     * May be null; it is passed to save as given.
     */
    private final String message;

    public SaveStashFilesOperation(
        @NotNull Collection collection, boolean keepIndex, boolean reapply, @Nullable String message)
    {
        super(collection);
        this.keepIndex = keepIndex;
        this.reapply = reapply;
        this.message = message;
    }

    @Nullable
    @Override
    protected OperationResult perform(
        List list, ClientEnvironment client, OperationContext opContext,
        PromptPolicy stashContext, ProgressDialog progressDialog,
        CommitFilter commitFilter)
        throws GitException
    {
        LOG.info("Stash files " + list + " (keepIndex=" + keepIndex + ", reapply=" + reapply + ")");
        progressDialog.setText(Messages.get("Saving stash"));
        ProgressMonitor2 progressMonitor = opContext.getProgressMonitor();
        // A null result from save skips the reapply step, but the change notice is still sent.
        Graft stash = client.getStashService().save(list, keepIndex, true, message, progressMonitor);
        if (reapply && stash != null)
            client.getStashService().apply(stash.getCommitId(), true, false, progressMonitor);
        // The notice names the file list that was stashed, not the stash itself.
        stashContext.notifyChanged(list, ChangeKind.UPDATED, false);
        return null;
    }
}

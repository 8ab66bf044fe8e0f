/*
 * Git operation that drops each listed stash commit through the client's stash service, in list
 * order, and then reports the label as updated.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class DropStashesOperation
    extends GitOperation
{

    private final List stashes;

    public DropStashesOperation(GitEnvironment repoRoot, List stashes)
    {
        super(repoRoot);
        this.stashes = stashes;
    }

    @Override
    protected OperationResult execute(
        @NotNull Labelled label, @NotNull ClientEnvironment client,
        @NotNull OperationContext opContext, @NotNull PromptPolicy prompts,
        @NotNull ProgressDialog progressMonitor, @NotNull CommitFilter filter)
        throws GitException
    {
        log.info("Stash drop " + label + ": " + stashes);
        StashService stashService = client.getStashService();
        Iterator iterator = stashes.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            // Each element is cast to CommitId, so the list must hold only commit ids.
            CommitId commitId = (CommitId)iterator.next();
            // If a drop throws, the remaining stashes stay and no change is reported.
            stashService.drop(commitId, opContext.getProgressMonitor());
        } while (true);
        prompts.notifyChanged(label, ChangeKind.UPDATED, false);
        // No result object is produced.
        return null;
    }
}

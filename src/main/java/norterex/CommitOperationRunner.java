/*
 * Starts a commit operation. It derives amend and edit flags from the selection and update mode,
 * bumps the cache counters, then hands the background runner a task that refreshes the log graph
 * cache through a FilteredCommitFunction. amend and editFlags are fixed before the task is queued,
 * while the selection's merge and exclusion values are read only when the task executes.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitOperationRunner {

  public static void applyCommitOperation(final @NotNull LogGraphCache cache, final @NotNull CommitSelection selection, final @NotNull Set selectedNodes, final @NotNull UpdateMode2 updateMode, final @Nullable OperationTarget target, final @NotNull Selector selector, final @NotNull ClientFactory clientFactory, final @NotNull OperationContext operationContext, final @Nullable CommitMarker marker, final @NotNull ProgressTaskRunner backgroundTask, final @NotNull CommitPanel panel, final @NotNull ProgressDialog dialog, final @NotNull CommitFilter filter) throws GitException {
    final NodeCacheEntry log = cache.getLog();
    final boolean selectedHead = selection.isHeadSelected();
    // Precedence gives 0 (amend) only when intermediate updates are disallowed and head selection
    // equals whether the log's HEAD has a commit to amend; otherwise 1.
    final int checkParent = !updateMode.allowsIntermediateUpdates() && selectedHead == (log.getRoot().getLocation() != null) ? 0 : 1;
    final boolean selectPending = selection.isAmendable();
    final EditFlags editFlags = new EditFlags(selectedHead, selectPending, marker);
    // Example: intermediate updates disallowed, head selected and a root location present give
    // checkParent 0, so amend is true; with intermediate updates allowed, checkParent is 1 and
    // amend is false.
    final boolean amend = checkParent == 0;

    cache.bumpCounters();

    // The load mode is asked from the panel with the task's own progress, and the task's filter
    // replaces the one passed in when refreshing.
    backgroundTask.execute((progress1, filter1) -> cache.refresh(clientFactory, new FilteredCommitFunction(selection.isIncludeMerges(), selection.getExcludedIds(), amend, selectedNodes, selection), editFlags, operationContext, target, selector, panel.getLoadMode(progress1), filter1), dialog, filter);
  }
}

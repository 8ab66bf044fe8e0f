/*
 * Lazily builds and memoizes a pair made of a working-tree prepender and a log updater. The first
 * successful execute either asks the updater for an update of the source log, wraps the inserter
 * in a prepender and records the elapsed time, or yields the NONE pair when updates are skipped or
 * no inserter was given. Every later call returns that cached pair.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DeferredAction {
    private final WorkingTreeInserter action;
    @NotNull
    private final LogUpdater updater;
    private final LogRef source;
    private final boolean skipUpdate;
    /**
     * Slot 0 receives the elapsed clock time of the update step, so the array needs at least one
     * element.
     */
    private final long[] timings;
    private Pair2 cachedResult;

    public DeferredAction(@Nullable WorkingTreeInserter action, @NotNull LogUpdater updater, @NotNull LogRef source, boolean skipUpdate, long[] timings) {
        this.action = action;
        this.updater = updater;
        this.source = source;
        this.skipUpdate = skipUpdate;
        this.timings = timings;
    }

    public Pair2 execute(CommitFilter filter) {
        // The filter passed to later calls is ignored once a pair is cached.
        if (this.cachedResult != null) {
            return this.cachedResult;
        } else if (!this.skipUpdate && this.action != null) {
            long now = Clock.now();
            LogUpdate update;
            try {
                update = this.updater.updateForNewLog(this.source, filter);
            } catch (UpdateException exception) {
                // A failed update aborts the command, and nothing is cached, so a later call tries
                // the update again.
                throw new CommandAbortedException(exception);
            }

            // The prepender ignores its second argument and reads details from the update captured
            // here.
            WorkingTreePrepender prepender = (list, update1) -> {
                UpdateDetails details = update.getDetails();
                return this.action.insertWorkingTree(list, details);
            };
            long now2 = Clock.now();
            this.timings[0] = now2 - now;
            return this.cachedResult = new Pair2(prepender, this.updater);
        } else {
            return this.cachedResult = new Pair2(WorkingTreePrepender.NONE, LogUpdater.NONE);
        }
    }
}

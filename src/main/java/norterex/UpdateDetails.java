package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Working-tree state for the working-tree row of the log: the status (null when not scanned) and
 * whether the index and the working tree have changes.
 */
public final class UpdateDetails {
    @Nullable
    private final WorkingTreeStatus workingTreeStatus;
    private final boolean indexChanges;
    private final boolean workTreeChanges;

    public UpdateDetails(@Nullable WorkingTreeStatus workingTreeStatus, boolean indexChanges, boolean workTreeChanges) {
        this.workingTreeStatus = workingTreeStatus;
        this.indexChanges = indexChanges;
        this.workTreeChanges = workTreeChanges;
    }

    @Nullable
    public WorkingTreeStatus getWorkingTreeStatus() {
        return workingTreeStatus;
    }

    public boolean hasIndexChanges() {
        return indexChanges;
    }

    public boolean hasWorkTreeChanges() {
        return workTreeChanges;
    }
}

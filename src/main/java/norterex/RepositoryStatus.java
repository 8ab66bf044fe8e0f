package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What the last scan of an open repository found: whether it has run, the number of pending
 * changes and the working tree.
 */
public final class RepositoryStatus {
    private final boolean initialized;
    private final int pendingChangeCount;
    @Nullable
    private final WorkingTreeInfo workingTree;

    public RepositoryStatus(boolean initialized, int pendingChangeCount, @Nullable WorkingTreeInfo workingTree) {
        this.initialized = initialized;
        this.pendingChangeCount = pendingChangeCount;
        this.workingTree = workingTree;
    }

    /** False until the first scan of the repository has finished. */
    public boolean isInitialized() {
        return initialized;
    }

    public int getPendingChangeCount() {
        return pendingChangeCount;
    }

    @Nullable
    public WorkingTreeInfo getWorkingTree() {
        return workingTree;
    }
}

/*
 * Holds what a scan found for one submodule or nested repository: its path, its former path, an
 * optional index state and its status type, all fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Status of a submodule or nested repository found by the scan.
 */
public final class SubmoduleStatus {
    private final RepoPath path;
    private final RepoPath oldPath;
    private final EntryState indexState;
    private final StatusType statusType;

    public SubmoduleStatus(@NotNull RepoPath path, @NotNull RepoPath oldPath, @Nullable EntryState indexState, @NotNull StatusType statusType) {
        this.path = path;
        this.oldPath = oldPath;
        this.indexState = indexState;
        this.statusType = statusType;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public RepoPath getOldPath() {
        return oldPath;
    }

    @Nullable
    public EntryState getIndexState() {
        return indexState;
    }

    @NotNull
    public StatusType getStatusType() {
        return statusType;
    }

    @Override
    public String toString() {
        // Prints the status type, then the path, and appends the index state in parentheses only
        // when there is one; the old path is not shown.
        return statusType + " " + path + (indexState != null ? " (" + indexState + ")" : "");
    }
}

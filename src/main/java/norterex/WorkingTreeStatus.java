package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Result of one working-tree scan of a repository: the changed entries (by path, with the ignored
 * and unchanged files the Files view may list), the counts the working-tree row of the log shows,
 * the submodule states (null when submodules were not scanned) and the error that stopped the
 * scan, if any.
 */
public final class WorkingTreeStatus {
    @NotNull
    private final GitEnvironment repository;
    @NotNull
    private final Map<RepoPath, ?> entryMap;
    private final int changedCount;
    private final int stagedCount;
    private final boolean conflicts;
    @Nullable
    private final List<SubmoduleStatus> submoduleStatus;
    @Nullable
    private final GitException error;

    public WorkingTreeStatus(@NotNull GitEnvironment repository, @NotNull Map<RepoPath, ?> entryMap, int changedCount, int stagedCount, boolean conflicts,
                             @Nullable List<SubmoduleStatus> submoduleStatus, @Nullable GitException error) {
        this.repository = repository;
        this.entryMap = entryMap;
        this.changedCount = changedCount;
        this.stagedCount = stagedCount;
        this.conflicts = conflicts;
        this.submoduleStatus = submoduleStatus;
        this.error = error;
    }

    /**
     * "null" for no status, else the counts and, when the scan failed, its message.
     */
    @NotNull
    public static String toLogString(@Nullable WorkingTreeStatus status) {
        if (status == null) {
            return "null";
        }
        return "changed=" + status.changedCount + ", staged=" + status.stagedCount + ", submodules=" + status.getSubmoduleCount()
               + (status.conflicts ? ", conflicts" : "") + (status.error != null ? ", error=" + status.error.getMessage() : "");
    }

    @NotNull
    public GitEnvironment getRepository() {
        return repository;
    }

    /**
     * The scanned entries (files of the log's Files view with their state, {@link WorkingTreeFile}),
     * in the order of the entry map.
     */
    @NotNull
    public Collection getEntries() {
        return entryMap.values();
    }

    @NotNull
    public Map getEntryMap() {
        return entryMap;
    }

    public int getChangedCount() {
        return changedCount;
    }

    public int getStagedCount() {
        return stagedCount;
    }

    /**
     * Number of submodules whose status is not UNMODIFIED; 0 when submodules were not scanned.
     */
    public int getSubmoduleCount() {
        if (submoduleStatus == null) {
            return 0;
        }
        int count = 0;
        for (SubmoduleStatus status : submoduleStatus) {
            if (status.getStatusType() != StatusType.UNMODIFIED) {
                count++;
            }
        }
        return count;
    }

    @Nullable
    public GitException getError() {
        return error;
    }

    @Nullable
    public List<SubmoduleStatus> getSubmoduleStatus() {
        return submoduleStatus;
    }

    public boolean hasConflicts() {
        return conflicts;
    }
}

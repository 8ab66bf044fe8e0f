package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Status of one file found by the scan: its path (and the path it was found under), whether it
 * exists on disk, its index state (null for untracked files), its working-tree state, its LFS
 * lock, and the size and time of the file.
 */
public final class StatusEntry {
    private final RepoPath path;
    private final RepoPath oldPath;
    private final boolean exists;
    private final boolean renamedExternally;
    private final EntryState indexState;
    private final ChangeFlags workTreeState;
    private final LockResult lock;
    private final boolean lockable;
    private final long size;
    private final long modified;

    public StatusEntry(@NotNull RepoPath path, @NotNull RepoPath oldPath, boolean exists, boolean renamedExternally,
                       @Nullable EntryState indexState, @NotNull ChangeFlags workTreeState, @NotNull LockResult lock,
                       boolean lockable, long size, long modified) {
        this.path = path;
        this.oldPath = oldPath;
        this.exists = exists;
        this.renamedExternally = renamedExternally;
        this.indexState = indexState;
        this.workTreeState = workTreeState;
        this.lock = lock;
        this.lockable = lockable;
        this.size = size;
        this.modified = modified;
    }

    /** The path as recorded in the index, or the scanned path when there is no index entry. */
    @NotNull
    public RepoPath getPath() {
        return path;
    }

    /** The path the scan found the entry under. */
    @NotNull
    public RepoPath getOldPath() {
        return oldPath;
    }

    public boolean exists() {
        return exists;
    }

    public boolean isRenamedExternally() {
        return renamedExternally;
    }

    @Nullable
    public EntryState getIndexState() {
        return indexState;
    }

    @NotNull
    public ChangeFlags getWorkTreeState() {
        return workTreeState;
    }

    @NotNull
    public LockResult getLock() {
        return lock;
    }

    public boolean isLockable() {
        return lockable;
    }

    public long getSize() {
        return size;
    }

    public long getModified() {
        return modified;
    }

    @Override
    public String toString() {
        return (indexState != null ? indexState.getType().getCode() : ' ') + "" + workTreeState.getType().getCode() + " " + path;
    }
}

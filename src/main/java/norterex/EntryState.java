/*
 * Immutable snapshot of one path's index state. It holds the change type, index and HEAD blob ids,
 * file mode, conflict stages, the intent-to-add and skip-worktree flags, and the recorded size and
 * modification time. All values are fixed by the constructor and only read back afterwards.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Index state of a path: its change against HEAD, index and HEAD ids, mode, conflict stages,
 * intent-to-add and skip-worktree flags, and the size and time recorded in the index.
 */
public final class EntryState {
    private final ChangeType type;
    private final ObjectId indexId;
    private final ObjectId headId;
    private final FileMode mode;
    private final ChangeKind2 stages;
    private final boolean intentToAdd;
    private final boolean skipWorktree;
    private final long size;
    private final long lastModified;

    /**
     * Only type is required; the ids, mode and stages may be null when the path has no such value.
     */
    public EntryState(@NotNull ChangeType type, @Nullable ObjectId indexId, @Nullable ObjectId headId, @Nullable FileMode mode,
                      @Nullable ChangeKind2 stages, boolean intentToAdd, boolean skipWorktree, long size, long lastModified) {
        this.type = type;
        this.indexId = indexId;
        this.headId = headId;
        this.mode = mode;
        this.stages = stages;
        this.intentToAdd = intentToAdd;
        this.skipWorktree = skipWorktree;
        this.size = size;
        this.lastModified = lastModified;
    }

    @NotNull
    public ChangeType getType() {
        return type;
    }

    @Nullable
    public ObjectId getIndexId() {
        return indexId;
    }

    @Nullable
    public ObjectId getHeadId() {
        return headId;
    }

    @Nullable
    public FileMode getMode() {
        return mode;
    }

    /** Conflict stages present, or null without a conflict. */
    @Nullable
    public ChangeKind2 getStages() {
        return stages;
    }

    public boolean isIntentToAdd() {
        return intentToAdd;
    }

    public boolean isSkipWorktree() {
        return skipWorktree;
    }

    /**
     * The size and time as given to the constructor; nothing here checks them against the
     * working-tree file.
     */
    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    @Override
    public String toString() {
        // Shows only the type and the two ids; null ids print as "null".
        return type + " " + indexId + " " + headId;
    }
}

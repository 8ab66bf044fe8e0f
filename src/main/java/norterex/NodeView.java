package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.Nullable;

/**
 * One path of the index walk: its index state (id, mode, stage bits, stat data), its HEAD state
 * and its children. The scanner reads it under shorter names (id, work tree id, mode, ...), given
 * here as defaults on top of the node's own accessors.
 */
interface NodeView {
    @Nullable NodeKind getKind();

    @Nullable FileMode getTreeFileMode();

    @Nullable FileMode getIndexFileMode();

    @Nullable ObjectId getIndexId();

    @Nullable ObjectId getTreeId();

    /** Bits of the index stages present: 1 for stage 0, 2, 4 and 8 for stages 1 to 3. */
    int getStage();

    RepoPath getPath();

    Modification getModification();

    /** The assume-unchanged flag of the index entry. */
    boolean isIndexValid();

    /** Last modification time recorded in the index. */
    long getIndexLastModified();

    /** Change (creation) time recorded in the index. */
    long getIndexTime();

    /** File size recorded in the index. */
    int getIndexFileSize();

    /** Skip-worktree for a file; for a directory, all children are skip-worktree. */
    boolean isClean();

    /** For a directory: at least one child is not skip-worktree. */
    boolean isModified();

    int getChildCount();

    NodeView[] getChildren();

    /** Set once the scanner has processed the node. */
    boolean isDirty();

    void setDirty(boolean dirty);

    @Nullable
    default ObjectId getId() {
        return getIndexId();
    }

    /** The id of the path in HEAD. */
    @Nullable
    default ObjectId getWorkTreeId() {
        return getTreeId();
    }

    @Nullable
    default FileMode getMode() {
        return getIndexFileMode();
    }

    @Nullable
    default FileMode getFileMode() {
        return getTreeFileMode();
    }

    default boolean isIntentToAdd() {
        return getModification() == Modification.intentToAdd;
    }

    default boolean isSkipWorktree() {
        return isClean();
    }

    default long getSize() {
        return getIndexFileSize();
    }

    default long getLastModified() {
        return getIndexLastModified();
    }

    /** A directory holding entries that are checked out, so it has to be looked at. */
    default boolean isRacy() {
        return isModified();
    }

    default boolean isProcessed() {
        return isDirty();
    }

    default void markProcessed(boolean processed) {
        setDirty(processed);
    }

    /** Marked while the walker has seen the node on disk (shares the processed flag). */
    default boolean isMarked() {
        return isDirty();
    }

    default void setMarked(boolean marked) {
        setDirty(marked);
    }

    /** The index id, or null when the path is not in the index. */
    @Nullable
    default ObjectId getIndexEntry() {
        return getIndexId();
    }

    /** The HEAD id, or null when the path is not in HEAD. */
    @Nullable
    default ObjectId getTreeEntry() {
        return getTreeId();
    }
}

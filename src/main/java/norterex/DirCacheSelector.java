package norterex;

import org.eclipse.jgit.dircache.DirCacheEntry;

/**
 * Which index entry of a path to pick: the merged one (stage 0), one side of a conflict, or any.
 */
public enum DirCacheSelector {
    ANY(-1),
    MERGED(DirCacheEntry.STAGE_0),
    BASE(DirCacheEntry.STAGE_1),
    OURS(DirCacheEntry.STAGE_2),
    THEIRS(DirCacheEntry.STAGE_3);

    private final int stage;

    DirCacheSelector(int stage) {
        this.stage = stage;
    }

    /** The index stage; -1 for ANY. */
    public int getStage() {
        return stage;
    }
}

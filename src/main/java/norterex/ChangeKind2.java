package norterex;

/**
 * Which conflict stages an index path has: CTIME stands for stage 1 (base), EXTRA for stage 2
 * (ours) and MODE for stage 3 (theirs).
 */
public enum ChangeKind2 {
    CTIME, EXTRA, MODE, CTIME_AND_EXTRA, CTIME_AND_MODE, EXTRA_AND_MODE, ALL
}

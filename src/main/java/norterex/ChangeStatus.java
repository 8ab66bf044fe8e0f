package norterex;

/**
 * How a path changed between a parent tree and a target tree.
 */
public enum ChangeStatus {
    UNMODIFIED, ADDED, DELETED, MODIFIED, MODE_CHANGED, RENAMED, RENAMED_EXACT, COPIED;

    /** Same as {@link #UNMODIFIED}. */
    public static final ChangeStatus UNCHANGED = UNMODIFIED;
}

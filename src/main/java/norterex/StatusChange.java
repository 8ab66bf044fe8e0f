package norterex;

/**
 * State of a path in the working tree against its index entry, as the status scan reports it.
 * The constant names come from the scanner; {@link #getCode()} gives the porcelain-like letter of
 * what each one stands for.
 */
public enum StatusChange {
    /** Tracked file missing from the working tree. */
    NONE('D'),
    /** Skip-worktree entry, not compared with the disk. */
    SUBMODULE('S'),
    /** Working tree matches HEAD again, undoing the staged change. */
    MISSING('M'),
    /** New file: untracked, or added to the index. */
    NEW('?'),
    /** Intent-to-add entry, file unchanged. */
    STAGED_ONLY('A'),
    /** Intent-to-add entry, file changed or missing. */
    STAGED_AND_MODIFIED('M'),
    /** File matches its index entry. */
    UNTRACKED(' '),
    /** File matches its index entry, which changed type against HEAD. */
    TYPE_CHANGED('T'),
    /** File matches its index entry, which is changed against HEAD. */
    MODIFIED(' '),
    /** File differs from its index entry. */
    DELETED('M'),
    /** Added file missing from the working tree. */
    REMOVED('D'),
    /** Untracked file matched by an ignore rule. */
    IGNORED('!');

    private final char code;

    StatusChange(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }
}

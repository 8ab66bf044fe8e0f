package norterex;

/**
 * Whether a {@link CommitStep} goes on when the index has conflicts ({@link #on}) or fails
 * ({@link #off}).
 */
public enum ConflictPolicy {
    on, off
}

package norterex;

/**
 * Ref found by CommitActions.resolveRef.
 */
public interface ResolvedRef {
}

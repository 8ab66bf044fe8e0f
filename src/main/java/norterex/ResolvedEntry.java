package norterex;

/**
 * File entry found by CommitActions.resolveEntry.
 */
public interface ResolvedEntry {
}

package norterex;

/**
 * The target of a commit operation after which the log is refreshed (CommitOperationRunner passes
 * it to LogGraphCache.refresh); it reaches the log's LogUpdater through LogRef.
 */
public interface OperationTarget {
}

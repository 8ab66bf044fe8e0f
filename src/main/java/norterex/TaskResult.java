package norterex;

/**
 * What a queued task hands back once it has run; null when it yields nothing.
 */
public interface TaskResult {
}

package norterex;

/**
 * Monitors the tasks run for a repository state.
 */
public interface TaskMonitor {
}

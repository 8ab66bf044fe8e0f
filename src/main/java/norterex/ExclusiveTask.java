package norterex;

/**
 * Work that {@link LogGraphCache} runs while it holds its lock, so one task at a time changes
 * the cache.
 */
@FunctionalInterface
interface ExclusiveTask {
	void run();
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the statistics line {@link LogGraphCache} writes after each graph load (timings and
 * node count).
 */
public interface StatLogger {
	void logStat(@NotNull String stat);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives performance statistics lines (e.g. graph repaint times) for the debug log.
 */
public interface StatisticsLogger {

	void logStat(@NotNull String message);
}

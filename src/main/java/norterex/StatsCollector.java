package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives statistics lines worth keeping, such as slow graph layouts.
 */
public interface StatsCollector {
    /**
     * Writes the line to the "norterex.statistics" log at info level.
     */
    StatsCollector DEFAULT = line -> LogFactory.getLogger("norterex.statistics").info(line);

    void logStat(@NotNull String line);
}

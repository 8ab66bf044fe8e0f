package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Follows a blame session: told when its repository is open, then its progress and results.
 */
public interface SessionMonitor extends BlameProgress {
    void opened(@NotNull SessionContext context);
}

/*
 * Hands out named loggers as Logger2 wrappers around slf4j loggers; getLog and create simply
 * delegate to getLogger, and getDefault asks getLogger for the program's fixed top-level name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.slf4j.LoggerFactory;

/**
 * Creates the named loggers of the program.
 */
public final class LogFactory {
    private static final String DEFAULT_NAME = "norterex";

    private LogFactory() {
    }

    /**
     * Each call wraps the slf4j logger of that name in a new Logger2, so repeated calls return
     * distinct wrapper objects.
     */
    @NotNull
    public static Logger2 getLogger(@NotNull String name) {
        return new Logger2(LoggerFactory.getLogger(name));
    }

    @NotNull
    public static Logger2 getLog(@NotNull String name) {
        return getLogger(name);
    }

    @NotNull
    public static Logger2 create(@NotNull String name) {
        return getLogger(name);
    }

    /**
     * The program's top-level logger.
     */
    @NotNull
    public static Logger2 getDefault() {
        return getLogger(DEFAULT_NAME);
    }
}

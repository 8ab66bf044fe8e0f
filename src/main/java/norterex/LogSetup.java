package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Sets up logging at start: the program's loggers (names under "norterex") log from the given
 * level on. Must run before those loggers are first used, as slf4j-simple reads its levels once.
 */
public final class LogSetup {
    private LogSetup() {
    }

    public static void init(@NotNull LogLevel level) {
        System.setProperty("org.slf4j.simpleLogger.log.norterex", level.name().toLowerCase(java.util.Locale.ROOT));
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What an update needs to know before it runs: the running version, the logger for update
 * messages and the class the updater process starts with.
 */
public final class UpdaterSetup {
    private static AppEnv env;
    private static Logger2 log;
    private static String updaterClassName;

    private UpdaterSetup() {
    }

    public static void init(@NotNull AppEnv appEnv, @NotNull Logger2 logger, @NotNull String className) {
        env = appEnv;
        log = logger;
        updaterClassName = className;
        logger.info("updater " + className + " for version " + appEnv.getVersion());
    }

    @Nullable
    public static String getUpdaterClassName() {
        return updaterClassName;
    }
}

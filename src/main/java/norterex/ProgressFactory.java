package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the feedback of a job's steps: messages go to the log, each marked with the repository root.
 */
public final class ProgressFactory {
    private static final Logger2 log = LogFactory.getLogger("norterex.git");

    private ProgressFactory() {
    }

    @NotNull
    public static ProgressMonitor2 create(@NotNull ClientEnvironment env) {
        final String prefix = env.getPath() + ": ";
        return new ProgressMonitor2() {
            @Override
            public void info(@NotNull String message) {
                log.info(prefix + message);
            }

            @Override
            public void warning(@NotNull String message) {
                log.warn(prefix + message);
            }

            @Override
            public void onConflict() {
                log.warn(prefix + "stopped because of conflicts");
            }
        };
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Feedback of a Git command to the user: messages, warnings and conflicts. Every method does
 * nothing unless overridden; {@link #DEFAULT} writes the messages to the log, {@link #SILENT}
 * and {@link #NONE} drop them.
 */
public interface ProgressMonitor2 {
    ProgressMonitor2 SILENT = new ProgressMonitor2() {
    };

    ProgressMonitor2 NONE = new ProgressMonitor2() {
    };

    ProgressMonitor2 DEFAULT = new ProgressMonitor2() {
        private final Logger2 log = LogFactory.getLogger("norterex.git");

        @Override
        public void info(@NotNull String message) {
            log.info(message);
        }

        @Override
        public void log(@NotNull String message) {
            log.debug(message);
        }

        @Override
        public void warning(@NotNull String message) {
            log.warn(message);
        }

        @Override
        public void showWarning(@NotNull String message) {
            log.warn(message);
        }

        @Override
        public void onConflict() {
            log.warn("The command stopped because of conflicts.");
        }
    };

    default void info(@NotNull String message) {
    }

    default void log(@NotNull String message) {
    }

    default void warning(@NotNull String message) {
    }

    /**
     * A warning that the user must see, e.g. in a dialog.
     */
    default void showWarning(@NotNull String message) {
    }

    /**
     * The command stopped because of conflicts.
     */
    default void onConflict() {
    }
}

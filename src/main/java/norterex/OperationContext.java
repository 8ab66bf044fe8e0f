package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a running job gets from its runner: where it reports messages.
 */
public interface OperationContext {
    @NotNull
    ProgressMonitor2 getProgressMonitor();

    /** Reports a message to the user. */
    default void report(@NotNull String message) {
        getProgressMonitor().showWarning(message);
    }

    /** Reports a warning to the user. */
    default void warn(@NotNull String message) {
        getProgressMonitor().warning(message);
    }
}

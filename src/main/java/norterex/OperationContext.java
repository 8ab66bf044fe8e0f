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

    /**
     * Told by a log load of each interim graph it built (state counts them); the graph is written
     * into the log only through the writer. Returns whether the walk may go on past its limit.
     */
    default boolean process(int state, @NotNull GraphResult graph, @NotNull GraphSource log, @NotNull CacheWriter writer) {
        writer.updateGraph();
        return false;
    }

    /** Reports a warning to the user. */
    default void warn(@NotNull String message) {
        getProgressMonitor().warning(message);
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A piece of background work that a {@link TaskRunner} runs; it should stop early once the
 * filter reports it cancelled.
 */
@FunctionalInterface
public interface Task {

    void run(@NotNull CommitFilter filter) throws UpdateException;

    /** The name shown for the running task. */
    @NotNull
    default String getName() {
        return getClass().getSimpleName();
    }

    /** Runs the task at once on the calling thread, without a way to cancel it. */
    default void run() {
        try {
            run(CommitFilter.NONE);
        } catch (UpdateException e) {
            throw new IllegalStateException(getName() + " failed", e);
        }
    }
}

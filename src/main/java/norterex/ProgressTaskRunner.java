package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a step of a log operation in the background and then what has to follow it (such as
 * reloading the graph).
 */
interface ProgressTaskRunner {
    void execute(@NotNull ProgressTask task, @NotNull ProgressDialog progress, @NotNull CommitFilter filter) throws GitException;
}

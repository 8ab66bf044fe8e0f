package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A step of a log operation run in the background, with a progress display and a cancel token.
 */
@FunctionalInterface
interface ProgressTask {
    void run(@NotNull ProgressDialog progress, @NotNull CommitFilter filter) throws GitException;
}

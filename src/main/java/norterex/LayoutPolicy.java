package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Decides during a log walk when an interim graph is shown, and whether the walk may go on past
 * its commit limit.
 */
public interface LayoutPolicy {

    /**
     * Called after the given number of walk runs. The policy calls interim only when it wants an
     * interim graph. Returns true to let the walk go on even though its limit is reached.
     */
    boolean accept(int runs, @NotNull Supplier<CommitGraphLayout> interim);
}

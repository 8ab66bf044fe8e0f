package norterex;

import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the nodes of a log walk one by one and passes the ones it keeps on, for example
 * those a filter matches.
 */
public interface Walker {

    /**
     * Returns whether the node counts towards the walk's progress (was kept).
     */
    boolean addNode(@NotNull Commit commit, @NotNull CommitId[] parentIds, @NotNull CommitFilter cancelToken);

    /** Whether the walker needs no more nodes. */
    boolean isDone();

    /**
     * Ends the walk. Nodes the walker still needs but never got are made with missingNode.
     * Returns the refs of the kept nodes.
     */
    @NotNull
    Set<RefEntry> finish(boolean complete, @NotNull Function<CommitId, Commit> missingNode);
}

package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A commit filter of the log graph: which commits it marks as matching, the key that tells two
 * filters apart, and the walker that builds the filtered graph.
 */
public interface CommitMarker {

    /** The key that identifies the filter. */
    @NotNull
    FilterKey getKey();

    boolean matches(@NotNull Commit commit, @NotNull RefCommits refCommits, CommitFilter cancel);

    /**
     * The walker of a filtered log graph: it takes the walked nodes, children first, keeps those
     * matcher accepts (non-matching ones are folded into them), makes the kept nodes with copier
     * and passes them to sink.
     */
    @NotNull
    Walker createWalker(@NotNull NodeCopier copier, @NotNull NodeMatcher matcher, @NotNull CommitSink sink);

    /** Makes the node a filtered graph shows for a walked node, with the refs it stands for. */
    interface NodeCopier {
        @NotNull
        Commit copy(@NotNull Commit node, @NotNull List<RefEntry> refs, boolean withCache);
    }

    /** Whether a walked node matches the filter. */
    interface NodeMatcher {
        boolean matches(@NotNull Commit node, @NotNull CommitFilter cancel);
    }
}

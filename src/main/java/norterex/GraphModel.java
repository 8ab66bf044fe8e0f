package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The log graph's model: the node cache it shows and the commit filter applied to it. An
 * invalidated model is laid out again on its next paint.
 */
public class GraphModel {
    @Nullable
    private NodeCache nodeCache;
    @Nullable
    private CommitFilter filter;
    private boolean valid;

    @Nullable
    public synchronized NodeCache getNodeCache() {
        return nodeCache;
    }

    @Nullable
    public synchronized CommitFilter getFilter() {
        return filter;
    }

    /** Marks the layout stale, keeping the node cache. */
    public synchronized void invalidate() {
        valid = false;
    }

    /** Drops the node cache and filter, before another repository is opened. */
    public synchronized void reset() {
        nodeCache = null;
        filter = null;
        valid = false;
    }
}

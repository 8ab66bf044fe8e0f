package norterex;

import org.jetbrains.annotations.NotNull;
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
    private CommitMarker marker;
    @NotNull
    private final GraphSettings settings = new GraphSettings();

    @Nullable
    public synchronized NodeCache getNodeCache() {
        return nodeCache;
    }

    @Nullable
    public synchronized CommitFilter getFilter() {
        return filter;
    }

    /** The text filter's marker the log is built with, null for an unfiltered log. */
    @Nullable
    public synchronized CommitMarker getMarker() {
        return marker;
    }

    public synchronized void setMarker(@Nullable CommitMarker marker) {
        this.marker = marker;
    }

    @NotNull
    public GraphSettings getSettings() {
        return settings;
    }

    /** Marks the layout stale, keeping the node cache. */
    public synchronized void invalidate() {
        valid = false;
    }

    /**
     * Starts a refresh of the shown repository at location: the scope's texts go to the task's
     * progress monitor, and closing it marks the layout stale so the refreshed nodes are laid out.
     */
    @NotNull
    public ProgressScope beginRefresh(@NotNull RepositoryLocation location, @NotNull OperationContext taskContext) {
        return new ProgressScope(text -> taskContext.getProgressMonitor().info(location.getPath() + ": " + text), this::invalidate);
    }

    /** Drops the node cache and filter, before another repository is opened. */
    public synchronized void reset() {
        nodeCache = null;
        filter = null;
        valid = false;
    }
}

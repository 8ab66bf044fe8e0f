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
    private final java.util.List<java.util.function.Consumer<GraphModel>> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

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

    /** Tells the listeners when the marker changes. */
    public void setMarker(@Nullable CommitMarker marker) {
        synchronized (this) {
            if (java.util.Objects.equals(this.marker, marker)) {
                return;
            }
            this.marker = marker;
        }
        for (java.util.function.Consumer<GraphModel> listener : listeners) {
            listener.accept(this);
        }
    }

    /** Told when the log is to be built with another filter. */
    public void addListener(@NotNull java.util.function.Consumer<GraphModel> listener) {
        listeners.add(listener);
    }

    /** Sets the node cache of the repository the graph shows. */
    public synchronized void setNodeCache(@Nullable NodeCache nodeCache) {
        this.nodeCache = nodeCache;
    }

    /** Whether the model shows the log of a repository. */
    public synchronized boolean isLoaded() {
        return nodeCache != null;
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

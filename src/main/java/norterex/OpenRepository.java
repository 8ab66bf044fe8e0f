package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jgit.lib.ProgressMonitor;
import org.jetbrains.annotations.NotNull;

/**
 * A repository open in a log window: its descriptor, the tree model it belongs to, its loaded
 * nodes and state, the last scan status and the refresh still pending for it.
 */
public final class OpenRepository {
    @NotNull
    private final RepositoryTreeModel model;
    @NotNull
    private final RepositoryDescriptor descriptor;
    @NotNull
    private final NodeCache nodeCache;
    @NotNull
    private final RepositoryState state;
    @NotNull
    private RepositoryStatus status = new RepositoryStatus(false, 0, null);
    @NotNull
    private RefreshToken refreshToken = new RefreshToken();
    private boolean pendingFull;
    private final Set<RefreshScope> pendingScopes = new LinkedHashSet<>();

    public OpenRepository(@NotNull RepositoryTreeModel model, @NotNull RepositoryDescriptor descriptor, @NotNull NodeCache nodeCache, @NotNull RepositoryState state) {
        this.model = model;
        this.descriptor = descriptor;
        this.nodeCache = nodeCache;
        this.state = state;
    }

    @NotNull
    public RepositoryTreeModel getModel() {
        return model;
    }

    @NotNull
    public RepositoryDescriptor getDescriptor() {
        return descriptor;
    }

    @NotNull
    public RepositoryLocation getLocation() {
        return descriptor.getLocation();
    }

    @NotNull
    public synchronized NodeCache getNodeCache() {
        return nodeCache;
    }

    @NotNull
    public synchronized RepositoryState getState() {
        return state;
    }

    @NotNull
    public synchronized RepositoryStatus getStatus() {
        return status;
    }

    @NotNull
    public synchronized RefreshToken getRefreshToken() {
        return refreshToken;
    }

    /** The pending refresh: whether it is full, and its scopes. */
    @NotNull
    public synchronized Pair<Boolean, Set<RefreshScope>> getRefreshRequest() {
        return new Pair<>(pendingFull, Collections.unmodifiableSet(new LinkedHashSet<>(pendingScopes)));
    }

    /**
     * Records a refresh to run later for a repository that is not refreshed now; it takes a new
     * token, so a refresh already running leaves this request pending.
     */
    public synchronized void markForRefresh(boolean full, @NotNull Collection<RefreshScope> scopes) {
        pendingFull |= full;
        pendingScopes.addAll(scopes);
        refreshToken = new RefreshToken();
    }

    /**
     * Drops the given scopes from the pending refresh, but only while the token is still the
     * current one; a refresh started before a newer request leaves that request pending.
     */
    public synchronized void finishRefresh(@NotNull Collection<RefreshScope> scopes, @NotNull RefreshToken token) {
        if (token != refreshToken) {
            return;
        }
        pendingScopes.removeAll(scopes);
        if (pendingScopes.isEmpty()) {
            pendingFull = false;
        }
    }

    /** Ends a refresh run in the background: marks the status as scanned and finishes the scopes. */
    public void completeRefresh(@NotNull Collection<RefreshScope> scopes, @NotNull RefreshToken token, @NotNull ProgressMonitor monitor) {
        synchronized (this) {
            if (!status.isInitialized()) {
                status = new RepositoryStatus(true, status.getPendingChangeCount(), status.getWorkingTree());
            }
        }
        finishRefresh(scopes, token);
    }
}

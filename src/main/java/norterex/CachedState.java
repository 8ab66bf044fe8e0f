/*
 * Holds one repository's refresh results: its commit network, optional flow refs and tracking
 * graph, collected commit ids, per-commit info, walker factory and a version counter. Every field
 * except ref is final and set once by the constructor. Only ref can change later, and its getter
 * and setter synchronize on the instance. findState reaches the state through the scan's local
 * repository.
 */
package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Information that is collected and preserved across refreshes.
 */
public class CachedState {
    private final CommitNet lock;
    private final FlowRefs snapshot;
    private final TrackingGraph graph;
    private final Set<CommitId> localInaccessibleCommits;
    private final Map<CommitId,CommitInfo> localSnapshot;
    private final WalkerFactory walkerFactory;
    private final int version;
    private final RefGraph snapshotInfo;
    private RefInfo ref;

    @Nullable
    public static CachedState findState(@NotNull ScannedRepo repo) {
        LocalRepository localRepo = repo.getRepository2();
        // A scan with no local repository has no cached state, so null is returned without a
        // lookup.
        if( localRepo == null) return null;
        return localRepo.getState(repo);
    }

    public CachedState(int version, @NotNull CommitNet lock, @Nullable FlowRefs snapshot, @Nullable TrackingGraph graph, @NotNull Set<CommitId> localInaccessibleCommits, @NotNull Map<CommitId,CommitInfo> localSnapshot, @NotNull WalkerFactory walkerFactory, @NotNull RefGraph snapshotInfo) {
        this.lock = lock;
        this.snapshot = snapshot;
        this.graph = graph;
        this.localInaccessibleCommits = localInaccessibleCommits;
        this.localSnapshot = localSnapshot;
        this.walkerFactory = walkerFactory;
        this.version = version;
        this.snapshotInfo = snapshotInfo;
    }

    /**
     * A repository path's first state has version 0, and each later rebuild of that path's state
     * gets the previous version plus one.
     */
    public int getVersion() {
        return version;
    }

    @NotNull
    public CommitNet getLock() {
        return lock;
    }

    @Nullable
    public FlowRefs getSnapshot() {
        return snapshot;
    }

    @Nullable
    public TrackingGraph getGraph() {
        return graph;
    }

    @NotNull
    public Set<CommitId> getFiles() {
        // Returns a read-only view of the set given to the constructor, so changes made through
        // the original set still show here.
        return Collections.unmodifiableSet(localInaccessibleCommits);
    }

    @NotNull
    public Map<CommitId,CommitInfo> getEntries() {
        return Collections.unmodifiableMap(localSnapshot);
    }

    @NotNull
    WalkerFactory getWalkerFactory() {
        return walkerFactory;
    }

    @NotNull
    public RefGraph getSnapshotInfo() {
        return snapshotInfo;
    }

    /**
     * Synchronized so that a ref set on one thread is seen by readers on other threads. It is null
     * until setRef is called.
     */
    @Nullable
    public synchronized RefInfo getRef() {
        return ref;
    }

    public synchronized void setRef(@Nullable RefInfo ref) {
        this.ref = ref;
    }
}

package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of one log in {@link LogGraphCache}: the root and refs it was read from, the
 * operation last run on it and its results (layout, log data, tracking state). The mutable parts
 * are read and written under the state's monitor.
 */
final class LogState implements NodeCacheEntry {

    RepoRoot repo;
    /** Starts as an operation without spec, which loads an empty graph. */
    @NotNull
    LogOperation operation;
    @NotNull
    CommitGraphLayout layout;
    @Nullable
    LogData data;
    @Nullable
    TrackingState trackingState;
    /** Whether the log follows its path across renames; only the log of a single file does. */
    boolean followRenames;
    /** The walk options of the repository: ref commits, shallow commits, parents, SVN ids. */
    LogOptions cacheKeyHolder;

    /** The path the log is for. */
    @NotNull
    final RepoPath graphOptions;
    @Nullable
    final CommitId ancestorRef;
    @NotNull
    final RefDatabase refs;
    /** The refs the layout is built with. */
    @NotNull
    final LayoutSettings snapshot;
    @NotNull
    final RemoteTracking remoteSettings;
    @NotNull
    final TrackingLoader trackingLoader;
    @NotNull
    final BranchDataFactory commitInfo;
    @Nullable
    final GitFlowConfig gitFlow;

    LogState(@NotNull RepoRoot repo, @NotNull RepoPath path, @Nullable CommitId location, @Nullable CommitId branch,
             @Nullable CommitId ancestorRef, @NotNull RefDatabase refs, @NotNull BranchInfoLoader branchInfo,
             @Nullable CommitMarker marker, @NotNull Set<CommitId> marks, boolean svnCheckedOut, boolean withTags,
             boolean logStats, @NotNull RemoteTracking remoteSettings, @NotNull TrackingLoader trackingLoader,
             @NotNull BranchDataFactory commitInfo, @Nullable GitFlowConfig gitFlow) {
        this.repo = repo;
        this.graphOptions = path;
        this.ancestorRef = ancestorRef;
        this.refs = refs;
        this.snapshot = branchInfo.load(location);
        this.remoteSettings = remoteSettings;
        this.trackingLoader = trackingLoader;
        this.commitInfo = commitInfo;
        this.gitFlow = gitFlow;
        this.operation = new LogOperation(null, marks, Collections.emptySet(), Selector.AS_IS, false, withTags, logStats, marker,
                Integer.MAX_VALUE, Long.MAX_VALUE, 0);
        this.layout = CommitGraphLayout.forRepository(repo);
    }

    @NotNull
    @Override
    public GitEnvironment getEnvironment() {
        return repo;
    }

    @NotNull
    @Override
    public RepoRoot getRoot() {
        return repo;
    }

    @NotNull
    @Override
    public Map<RefName, CommitId> getRefs() {
        return snapshot.getCommitMap();
    }

    @NotNull
    @Override
    public CommitGraphLayout getItem() {
        return layout;
    }

    /**
     * Whether the current branch is ahead of or behind its upstream, as the commit net knew when
     * the log was loaded.
     */
    static final class TrackingState {

        @NotNull
        private final RefName branch;
        private final boolean hasWorkTree;
        @Nullable
        private final RefName upstream;
        private final int ahead;
        private final int behind;

        private TrackingState(@NotNull RefName branch, boolean hasWorkTree, @Nullable RefName upstream, int ahead, int behind) {
            this.branch = branch;
            this.hasWorkTree = hasWorkTree;
            this.upstream = upstream;
            this.ahead = ahead;
            this.behind = behind;
        }

        @NotNull
        static TrackingState create(@NotNull RefName branch, boolean hasWorkTree, @NotNull CommitNet net) {
            final RefInfo info = net.runTask(mapper -> mapper.findEdge(branch));
            if (info == null) {
                return new TrackingState(branch, hasWorkTree, null, 0, 0);
            }
            return new TrackingState(branch, hasWorkTree, info.getTarget(), info.getAhead(), info.getBehind());
        }
    }
}

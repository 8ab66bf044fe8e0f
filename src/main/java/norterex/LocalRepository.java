/*
 * Scans a repository and the repositories nested inside it into a node tree, and keeps one cached
 * state per repository path. refreshLocal calls refreshRecursive. That method walks breadth-first
 * from the root and scans each included path that has changes under it. It applies each scan
 * record to the tree with NodeUpdater, re-derives ancestor flags with FlagPropagator, then
 * rebuilds that repository's CachedState in updateState. stateCache is shared between threads and
 * guarded by synchronizing on the map itself. Each state's commit network is guarded by
 * synchronizing on that network.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miratra.io.IoUtil;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Performs scans of a repository to produce the repo tree and caches related data.
 */
public final class LocalRepository extends RepoBase {
    private static final Logger2 LOG = LogFactory.getLog("norterex.model");
    private final HandleSource repositoryManager;
    private final GitExecutorProvider gitSettings;
    private final RefreshProblemListener cache;
    private final RefreshPreparer preparer;
    private final TrackingRefResolver resolver;
    private final boolean bare;
    /**
     * Raw map handed to every RepoScanner this instance creates, so its contents carry over from
     * one scan to the next.
     */
    private final Map fileStates;
    /**
     * Keyed by a scan's range path. Every read and write synchronizes on this map, because
     * getState can run at the same time as updateState.
     */
    private final Map<RepoPath,CachedState> stateCache;

    public static LocalRepository create(@NotNull Path path, @NotNull HandleSource repositoryManager, @NotNull GitExecutorProvider gitSettings, @NotNull RefreshProblemListener cache, @NotNull RefreshPreparer preparer, @NotNull TrackingRefResolver resolver, boolean bare) {
        // The path must already be normalized; the check enforces this before any instance exists.
        Assertions.check(IoUtil.isNormalizedPath(path));
        return new LocalRepository(path, repositoryManager, gitSettings, cache, preparer, resolver, bare);
    }

    private LocalRepository(@NotNull Path workspacePath, @NotNull HandleSource repositoryManager, @NotNull GitExecutorProvider gitSettings, @NotNull RefreshProblemListener cache, @NotNull RefreshPreparer preparer, @NotNull TrackingRefResolver resolver, boolean bare) {
        // The admin directory is looked up from the workspace path at construction time and not
        // again later.
        super(workspacePath, RepoConfig.findAdminDir(workspacePath), RefreshProblemChecker.statisticsLog);
        this.repositoryManager = repositoryManager;
        this.gitSettings = gitSettings;
        this.cache = cache;
        this.preparer = preparer;
        this.resolver = resolver;
        this.bare = bare;
        // Both caches start empty and live as long as this instance.
        fileStates = new HashMap<>();
        stateCache = new HashMap<>();
    }

    public FS getFileSystem() {
        return gitSettings.getGitExecutable().getFileSystem();
    }

    /**
     * Rescans only the root repository through a client environment. The cached state is rebuilt
     * only when the rescan comes back VALID.
     */
    public void refresh(ClientFactory clientFactory) {
        // Creates the root node on first use, so this also works on a tree that has never been
        // scanned.
        TreeNode<RepoNode,RepoValue> node = getOrCreateNode(RepoPath.ROOT, getMaxDepth(), getFileSystem());
        RepoValue v = node.getValue();
        ScannedRepo scannedRepo;
        try (ClientEnvironment env = clientFactory.createClientEnvironment(v.getRepo())) {
            scannedRepo = ScannedRepo.copyWith(v.getRepo(), env);
            if (scannedRepo.getKind() == RepoValidity.VALID) {
                updateState(scannedRepo, env.getLocalRepository());
            }
        }
        // Runs after the environment is closed. Even a rescan that came back invalid replaces the
        // root owner's previous repo.
        v.getOwner().setRepo(scannedRepo);
    }

    /**
     * Refreshes the given repositories (and, depending on the options, repositories beneath).
     *
     * If the root is refreshed and a client factory is given, forces an index refresh of each affected repository.
     *
     * @param files paths of changed files
     */
    public void refreshLocal(@NotNull Collection<ChangeRecord> files, @NotNull ScanOptions options, @NotNull ProgressMonitor3 monitor, @Nullable ClientFactory clientFactory) {
        LOG.info("Local refresh started for " + getName() + " " + files);

        boolean changed = false;

        Set<RepoPath> affected = new HashSet<>();
        // The first pass returns true when any scanner reported its scan as incomplete; affected
        // gathers the paths it refreshed.
        changed |= refreshRecursive(files, options, monitor, affected);
        // True only when the root itself is listed as a SUBMODULE change, which means the caller
        // asked for a full refresh.
        boolean wcRoot = StatusSource.of(files).kindOf(RepoPath.ROOT) == ChangeKind.SUBMODULE;
        // An incomplete first pass that was not already a full refresh triggers a second pass,
        // driven by a synthetic root SUBMODULE change. Paths from both passes accumulate in the
        // same affected set.
        if (changed && !wcRoot) {
            LOG.debug("Submodules have changed; refreshing everything");
            refreshRecursive(Collections.singleton(new ChangeRecord(RepoPath.ROOT, ChangeKind.SUBMODULE)), options, monitor, affected);
        }

        // Index refreshes happen only for a full root refresh with a factory given, one forced
        // refresh per affected path.
        if (wcRoot && clientFactory != null) {
            boolean changedAny = false;
            for (RepoPath repoPath : affected) {
                forceIndexRefresh(clientFactory, repoPath);
                changedAny = true;
            }
            // Pauses once after the loop, and only when at least one index refresh ran; an empty
            // affected set means no pause.
            if (changedAny) {
                DelayUtil.pause(0.5);
            }
        }
    }

    @NotNull
    TreeNode<RepoNode,RepoValue> getOrCreateNode(RepoPath path, int maxDepth, FS fs) {
        TreeNode<RepoNode,RepoValue> node = getTree().getOrCreate(path);
        if (!node.hasValue()) {
            TreeNode<RepoNode,RepoValue> parent = node.getParent();
            ScanNode owner = parent != null ? getRepoNode(parent) : null;
            ScanNode scanRepo = new ScanNode(path, owner, this,
                    ScannedRepo.create(RepoPath.resolve(getName(), path), path, this, fs)
                );
            node.setValue(new RepoValue(path, RepoPath.ROOT, RepoPath.ROOT, path, scanRepo, PathAction.NONE, FlagState.NONE, FlagState.NONE, false, maxDepth));
        }
        return node;
    }

    /**
     * Return the cached state for a scan
     * @param repo the scan to search for
     * @return the cached state if any
     */
    @Nullable
    public CachedState getState(@NotNull ScannedRepo repo) {
        synchronized (stateCache) {
            // Uses the same key, the scan's range path, that updateState writes under, so a scan
            // matches the state built for its range.
            CachedState foundState = stateCache.get(repo.getScanRanges());
            return foundState;
        }
    }

    /**
     * Recursively refreshes a list of repositories
     */
    private boolean refreshRecursive(@NotNull Collection<ChangeRecord> files, @NotNull ScanOptions options, @NotNull ProgressMonitor3 monitor, Set<RepoPath> refreshed) {
        // A one-element array lets the lambda OR in each scanner's incomplete flag, since a lambda
        // cannot assign a local variable.
        boolean[] check = { false };
        runScan(
            (tree, listener, maxDepth) -> {
                try {
                    // Built once per pass, so every path filters the same set of changes with
                    // changesUnder.
                    ChangeChecker changeChecker = new ChangeChecker(files, true);
                    List<RepoPath> repoPaths = new ArrayList<>();
                    repoPaths.add(RepoPath.ROOT);
                    FS fs = gitSettings.getGitExecutable().getFileSystem();
                    // A FIFO queue that starts at the root. Children are appended, so a level is
                    // done before the paths nested below it.
                    while (!repoPaths.isEmpty()) {
                        RepoPath path = repoPaths.remove(0);

                        // A path is skipped, together with everything below it, if its parent node
                        // is missing or its entry is absent, not loadable or deleted.
                        if (isIncluded(path, tree)) {
                            Set<ChangeRecord> subChanges = changeChecker.changesUnder(path);
                            // A path with no changes under it is neither scanned nor used to queue
                            // its nested repositories.
                            if (!subChanges.isEmpty()) {
                                Path absPath = PathUtils3.toPath(getName(), path);
                                CachedConfigLookup cachedSettings = new CachedConfigLookup(gitSettings);
                                RepoConfig repo = repositoryManager.get(absPath);
                                try {
                                    // Each scanner shares the affected set, the fileStates map and
                                    // the listener from runScan.
                                    RepoScanner scanner = new RepoScanner(absPath, path, gitSettings, options, monitor, refreshed, cachedSettings, cache, fileStates, this, bare, maxDepth, fs, listener);
                                    ScanRecord scanRecord = scanner.scan(StatusSource.of(subChanges), tree, true, repo);

                                    check[0] |= scanner.isIncomplete();
                                    // A null record leaves the tree as it is, but the repository's
                                    // cached state is still rebuilt below.
                                    if (scanRecord != null) {
                                        applyResult(tree.get(path), scanRecord, maxDepth);
                                    }

                                    // Fetches the node, creating it if needed, so the state is
                                    // built from the owner's current scanned repo for this path.
                                    updateState(getRepoNode(getOrCreateNode(path, maxDepth, fs)).getRepo(), repo);
                                } finally {
                                    // Closes the repository config even when scanning or the state
                                    // update throws.
                                    repo.close();
                                }

                                // Nested repositories are queued only while this property is on;
                                // otherwise each pass scans only the root.
                                if (RefreshProblemChecker.scanIntoSubmodulesProperty.get()) {
                                    for (RepoPath child : getChildren(path, tree)) {
                                        // The contains check stops a path from being queued twice
                                        // while it waits.
                                        if (!repoPaths.contains(child)) {
                                            repoPaths.add(child);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (GitException x) {
                    // Wrapped in an unchecked RefreshFailure so it can leave the lambda.
                    throw new RefreshFailure(x);
                }
            },
            files
        );
        return check[0];
    }

    private void updateState(ScannedRepo scannedRepo, RepoConfig repo) {
        // An invalid repository config leaves any existing cached state for the path untouched.
        if (!repo.isValid()) {
            return;
        } else {
            /*
              If the repository is available, update its cached commit network and state.
             */
            RepoPath repoPath = scannedRepo.getScanRanges();
            CommitNet lock;
            WalkerFactory factory;
            int version;
            // Reuses the previous state's commit network and walker factory, and bumps the
            // version. For example, a previous version of 3 gives 4; no previous state gives a new
            // network, a new factory and version 0.
            synchronized (stateCache) {
                CachedState state = stateCache.get(repoPath);
                lock = state != null ? state.getLock() : new CommitNet();
                factory = state != null ? state.getWalkerFactory() : WalkerFactory.create();
                version = state != null ? state.getVersion()+1 : 0;
            }
            Set<CommitId> inaccessibleCommits = new HashSet<>();
            try {
                // The ids are added only after collection succeeds. A GitException is logged at
                // debug level, leaves the set empty, and the state is still built.
                Collection<CommitId> commitIds = RefUtil.collectCommits(repo);
                inaccessibleCommits.addAll(commitIds);
            } catch (GitException e) {
                LOG.debug(e.getMessage(), e);
            }
            WorkingTreeStore store = StoreFactory.getInstance().getStore(repo.getGitDir());
            RefCommits refCommits = new RefCommits(repo.getRepository());
            CacheHandle cache = new CacheHandle(store, CacheKey.of(refCommits));
            RepositoryAccess access = () -> refCommits;
            RefDatabase refDatabase = scannedRepo.getRefStore();
            // Holding the network's monitor serializes the update and the task for one repository
            // across threads. stateCache is only ever locked inside this block, never the other
            // way round.
            synchronized (lock) {
                lock.update(refDatabase, scannedRepo.getRepository(), Collections.emptySet(), cache, access, NetListener.NONE);
                CachedState newState = lock.runTask(c -> {
                    // Maps each commit in the ref database to the info looked up through a walk
                    // that the factory is configured on.
                    Map<CommitId,CommitInfo> incompleteLocalHistory = new HashMap<>();
                    try (RevWalk walk = new RevWalk(repo.getRepository())) {
                        ObjectReader reader = walk.getObjectReader();
                        factory.configure(reader, false);
                        CommitLookup commitLookup = new CommitLookup(factory, walk, repo.getSvnSupport());
                        for (CommitId id : refDatabase.getCommits()) {
                            incompleteLocalHistory.put(id, commitLookup.lookup(id));
                        }
                    }
                    RefName currentBranch = c.getRoot().getCurrentBranch();
                    // With no current branch the empty name is used, so FlowRefs.of always
                    // receives a non-null branch.
                    FlowRefs snapshot = FlowRefs.of(currentBranch != null ? currentBranch : RefName.EMPTY, scannedRepo.getDefaultRemote(), c);
                    TrackingGraph flowGraph = null;
                    // When FlowRefs.of returns null, no tracking graph is built, and the state
                    // stores null for both snapshot and graph.
                    if (snapshot != null) {
                        RefName first = snapshot.getFirst();
                        RefName second = snapshot.getSecond();
                        RefName third = snapshot.getThird();
                        GitFlowConfig gitFlow = scannedRepo.getOptions();
                        MergeHeads source = MergeHeads.of(repo);
                        try (RevWalk walk = new RevWalk(repo.getRepository())) {
                            CommitLookup commitLookup = new CommitLookup(factory, walk, repo.getSvnSupport());
                            Path path = scannedRepo.getPath();
                            // The graph is built one level deeper than the resolver's depth for
                            // this repository path.
                            int depth = resolver.depthOf(path);
                            flowGraph = TrackingGraph.build(first, third, second, (refName, flowConfig) ->  {
                                // A null ref name from the graph builder becomes the empty name
                                // before it is resolved.
                                if (refName == null) {
                                    refName = RefName.EMPTY;
                                }
                                return resolver.resolve(path, refName, flowConfig, refDatabase);
                            }, depth+1, refDatabase, lock, commitLookup, gitFlow, source, cache, repo);
                        }
                    }
                    RefGraph snapshotInfo = RefGraph.build(c, scannedRepo.getOptions());
                    CachedState cachedState = new CachedState(version, lock, snapshot, flowGraph, inaccessibleCommits, incompleteLocalHistory, factory, snapshotInfo);
                    // Stored inside the task so the new state can be read before runTask returns.
                    synchronized (stateCache) {
                        stateCache.put(repoPath, cachedState);
                    }
                    return cachedState;
                });
                synchronized (stateCache) {
                    // Stored again with runTask's result, which becomes the final value for the
                    // path.
                    stateCache.put(repoPath, newState);
                }
            }
            // Runs after the new state is stored and outside both locks.
            preparer.prepare(scannedRepo.getRepository(), repo);
        }
    }

    private void forceIndexRefresh(ClientFactory clientFactory, RepoPath repoPath) {
        LOG.warn("Forcing index refresh");
        Path absPath;
        try {
            absPath = resolvePath(repoPath);
        } catch (IOException e) {
            throw new RefreshFailure(e);
        }

        try (ClientEnvironment env = clientFactory.createClientEnvironment(new ClientRequest(absPath))) {
            try {
                env.getIndex().refresh(false);
            } catch (CommandAbortedException | ExceptionFactory e) {
                // ignored
            } catch (GitException e) {
                throw new RefreshFailure(e);
            }
            LOG.warn(" Forced index refresh finished");
        }
    }

    @Nullable
    private static ScanNode getRepoNode(TreeNode<RepoNode,RepoValue> node) {
        // The node's value must have an owner; the check enforces it and returns that owner.
        return Assertions.check(node.getValue().getOwner());
    }

    private static boolean isIncluded(RepoPath repoPath, NodeTree tree) {
        // The root is always included. Any other path needs an entry under its parent node, and
        // that entry must be loaded.
        if (repoPath.isRoot()) {
            return true;
        } else {
            TreeNode<?,?> node = tree.find(repoPath.getParent(), false);
            if (node == null) {
                return false;
            } else {
                RepoEntry data = (RepoEntry) node.getChild(repoPath.getName());
                if (data == null) {
                    return false;
                }
                return isLoaded(data);
            }
        }
    }

    private static boolean isLoaded(RepoEntry data) {
        // Loaded means the status is loadable and the change is not DELETED; a null change counts
        // as loaded.
        if (!StatusType.isLoadable(data.getStatus())) {
            return false;
        } else {
            ChangeType changeType = data.getChange();
            return changeType != ChangeType.DELETED;
        }
    }

    private static List<RepoPath> getChildren(RepoPath repoPath, NodeTree tree) {
        // Collects the paths of nested repositories below this node with NodeCollector; it does
        // not descend into them.
        TreeNode node = tree.get(repoPath);
        List<RepoPath> children = new ArrayList<>();
        node.walk(new NodeCollector(node, children), false);
        return children;
    }

    private static void applyResult(TreeNode<RepoNode,RepoValue> root, ScanRecord diff, int maxDepth) {
        // The start node must be a repository node, because NodeUpdater checks ownership against
        // its owner.
        Assertions.check(root.isRepository());
        RepoValue value = root.getValue();
        ScanNode owner = value.getOwner();
        root.walk(new NodeUpdater(root, owner, diff, maxDepth), false);
        TreeNode<RepoNode,RepoValue> node = root.getParent();
        // Walks upward one ancestor at a time, so each parent merges flags from children that have
        // already been updated.
        while (node != null) {
            node.walk(new FlagPropagator(maxDepth), false);
            node = node.getParent();
        }
    }

    static void updateFlags(TreeNode<RepoNode,RepoValue> node, FlagState aVisibility, FlagState aConflicts, boolean dirty, int maxDepth) {
        RepoValue value = node.getValue();
        // The value is replaced, not mutated, and only when a flag or dirty differs. For example,
        // NONE/NONE/false becoming NONE/SET/false builds a new value. An unchanged node keeps its
        // old value, including its old depth.
        if (aVisibility != value.getFlagA() || aConflicts != value.getFlagB() || dirty != value.isDirty()) {
            RepoPath parentPath = value.getParentPath();
            ScanNode owner = value.getOwner();
            value = new RepoValue(
                value.getFullPath(),
                value.getPath(),
                parentPath,
                value.getRepoPath(),
                owner,
                value.getAction(),
                aVisibility,
                aConflicts,
                dirty, maxDepth
            );
            node.setValue(value);
        }
    }

    /**
     * Tests if the given item is visible in the tree.
     */
    static boolean isVisible(@NotNull RepoEntry item) {
        return Visibility.check(item.getVisibility(), item.getStatus());
    }

    /**
     * Tests if the given item has a change other than none.
     */
    static boolean hasConflicts(RepoEntry item) {
        ChangeType status = item.getChange();
        // Both null and NONE count as no change.
        return status != null && status != ChangeType.NONE;
    }

    /**
     * Tests if the given entry is loadable and not deleted.
     */
    static boolean isUsable(RepoEntry entry) {
        // The same test as isLoaded, made available to NodeUpdater.
        return isLoaded(entry);
    }
}

/*
 * Keeps the current LogState of one repository path and rebuilds its commit graph layout. create
 * builds the first state. refresh builds a whole new state, loads it and then swaps it in, while
 * createOperation and applyLog derive a new LogOperation and load it into the existing state. Both
 * loads go through runExclusive, so at most one runs at a time on this cache, and loadData
 * publishes its result with updateGraph unless the filter was cancelled. Shared state is read
 * under the monitor of this object and then that of the state, in that order. refreshCounter
 * versions operations so applyLog drops those made before the last bumpCounters, and
 * pendingCounter requires a bumpCounters before each refresh.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import java.io.IOException;

import norterex.LogState.TrackingState;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.filter.AndTreeFilter;
import org.eclipse.jgit.treewalk.filter.PathFilterGroup;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogGraphCache implements LogSource, GraphSource {

	static final Logger2 cacheLog = LogFactory.getLogger("norterex.log.graph.cache");
	private static final Logger2 statsLog = LogFactory.getLogger("norterex.statistics.log.graph");

	/**
	 * Read once when the class initializes, so later changes to the property have no effect here;
	 * loadData passes it to FollowOptions for every load.
	 */
	private static final boolean stopAtAdditions = new @QPropDescB(key = "log.stopAtAdditions", def = true,
			desc = "Set this system property to `false` to not stop logging a file once NorteRex has encountered an addition of the file. This will make NorteRex report additional commits for which a file with the same name has been changed. Note however, that these files are usually not related.")
			StopAtAdditionsProperty().get();

	/**
	 * When true, createFilter wraps the default LayoutConfig in a ParentOrderFilter, beneath any
	 * GitFlowFilter.
	 */
	private static final boolean preserveParentOrder = new @QPropDescB(key = "log.graph.preserveParentOrder", def = false,
			desc = "Set to `true` to preserve the parent order when layouting the Log graph. " +
					"This may result in additional connector intersections.")
			PreserveParentOrderProperty().get();

	/**
	 * Only loads with reload set, which come from refresh, apply this value, as an outer
	 * LimitFilter around the operation's own filter.
	 */
	private static final int refreshCommitLimit = new @QPropDescI(key = "log.graph.refreshCommitLimit", def = 100000,
			desc = "The maximum number of commits which will be refresh in the Log graph (for performance reasons).")
			RefreshCommitLimitProperty().get();

	/**
	 * Serializes the tasks of refresh and applyLog; it is separate from the monitors on this
	 * object and on the state, which guard only short reads and writes.
	 */
	private final ReentrantLock lock;

	private final GitEnvironment repository;
	private final RepoPath config;
	private final CommitId ancestorRef;
	private final FileType mode;
	private final CommitActions updater;
	private final LogUpdater layout;
	private final StatLogger statLogger;
	private final CommitNet runner;
	private final WalkerFactory cacheFactory;
	/**
	 * Comes from the urlsAvailable argument of create and is passed to BranchInfoLoader and, as
	 * urlsAvailable, to createData.
	 */
	private final boolean cacheEnabled;

	/**
	 * Bumped by bumpCounters. Each LogOperation records its value, and applyLog drops any operation
	 * whose recorded value is lower than the current one.
	 */
	private final AtomicInteger refreshCounter;
	/**
	 * Raised together with refreshCounter by bumpCounters and lowered by each refresh, which
	 * asserts it stays at zero or above, so every refresh must be preceded by its own
	 * bumpCounters.
	 */
	private final AtomicInteger pendingCounter;

	/**
	 * Replaced as a whole by refresh, while applyLog and updateGraph change its fields in place;
	 * code that needs both this field and the state's fields locks this object first and then the
	 * state.
	 */
	LogState state;

	public static BranchDataFactory createLayout(RepoPath repoPath, RepoConfig repository) {
		return BranchDataFactory.create(repository, repoPath);
	}

	/**
	 * Builds the cache and its first state with notify set, so a refreshable config registers with
	 * the updater as one that notifies. Only when refresh is set does it check the repository,
	 * throwing GitException unless its kind is VALID or BARE.
	 */
	public static LogGraphCache create(@NotNull GitEnvironment repository, boolean urlsAvailable, @NotNull FileType mode,
			@NotNull CommitActions updater, @NotNull RepoPath config, @Nullable CommitId location,
			boolean refresh, @NotNull ClientEnvironment clientEnv, @NotNull EditFlags editFlags, @NotNull LogUpdater layout,
			@NotNull StatLogger statLogger, @NotNull CommitFilter filter)
			throws GitException {
		if (cacheLog.isDebugEnabled()) {
			cacheLog.debug("Initialize");
		}

		// The urlsAvailable flag is stored as cacheEnabled.
		final LogGraphCache logGraphCache = new LogGraphCache(repository, config, location, mode, urlsAvailable, updater, layout, statLogger);
		final LogState state = logGraphCache.createState(true, clientEnv.getRepository(), clientEnv.getConfigLookup(), clientEnv, editFlags, filter);
		logGraphCache.state = state;
		if (refresh) {
			synchronized (state) {
				checkRepository(state.repo);
			}
		}

		return logGraphCache;
	}

	public static boolean isLogAvailable(@NotNull RepoRoot repo) {
		final RepoValidity validity = repo.getKind();
		return validity == RepoValidity.VALID || validity == RepoValidity.BARE;
	}

	private LogGraphCache(@NotNull GitEnvironment repository, @NotNull RepoPath config, @Nullable CommitId ancestorRef, @NotNull FileType mode,
			boolean cacheEnabled, @NotNull CommitActions updater, @NotNull LogUpdater layout, @NotNull StatLogger statLogger) {
		this.lock = new ReentrantLock();
		this.refreshCounter = new AtomicInteger();
		this.pendingCounter = new AtomicInteger();

		this.repository = repository;
		this.config = config;
		this.ancestorRef = ancestorRef;
		this.mode = mode;
		this.updater = updater;
		this.layout = layout;
		this.statLogger = statLogger;
		this.runner = new CommitNet();
		this.cacheFactory = WalkerFactory.create();
		this.cacheEnabled = cacheEnabled;
	}

	@Override
	@NotNull
	public GitEnvironment getRepository() {
		return repository;
	}

	/** The repository, by its directory. */
	@Override
	@NotNull
	public GitEnvironment getCommit() {
		return new ClientRequest(repository.getPath());
	}

	/** The graph of the current state, ready to be shown. */
	@Override
	@NotNull
	public GraphResult getResult() {
		return new GraphResult(getGraph(), true);
	}

	@Override
	@NotNull
	public String getName() {
		return repository.getPath().toString();
	}

	@NotNull
	public synchronized NodeCacheEntry getLog() {
		// Returns the state object itself, so after a refresh a caller holding an earlier result
		// still sees the replaced state.
		return (NodeCacheEntry) Assertions.notNull(state);
	}

	@NotNull
	public synchronized CommitGraphLayout getGraph() {
		// Takes this monitor and then the state's, the same order as refresh and createOperation,
		// and updateGraph writes the layout under the state's monitor, so the layout returned is
		// one that updateGraph finished setting.
		final LogState state = (LogState) Assertions.notNull(this.state);
		synchronized (state) {
			return state.layout;
		}
	}

	@NotNull
	public RepoPath getConfig() {
		return this.config;
	}

	@NotNull
	public FileType getMode() {
		return this.mode;
	}

	public boolean isCacheEnabled() {
		return this.cacheEnabled;
	}

	public CommitNet getRunner() {
		return this.runner;
	}

	/**
	 * After this, applyLog drops any operation created before, and the pendingCounter check allows
	 * one more call to refresh.
	 */
	public void bumpCounters() {
		this.refreshCounter.incrementAndGet();
		this.pendingCounter.incrementAndGet();
	}

	public void refresh(@NotNull final ClientFactory clientFactory, @NotNull final CommitFilter2 filter, @NotNull EditFlags editFlags, @NotNull final OperationContext c,
			@Nullable final OperationTarget barrier, @NotNull final Selector s, @NotNull final ProgressReporter r, @NotNull CommitFilter logFilter)
			throws GitException {
		// Pairs each refresh with an earlier bumpCounters; a refresh without one drives the
		// counter below zero and the check fails.
		Assertions.check(this.pendingCounter.decrementAndGet() >= 0);

		runExclusive(() -> {
			r.setText(LogGraphCache.this, Messages.get("Initializing"));
			final LogState tmp;

			// Builds a separate state so readers keep the old one, with its old layout, until the
			// swap at the end of the task.
			try (ClientEnvironment clientEnv = clientFactory.createClientEnvironment(this.repository)) {
				final long start = Clock.now();
				final RepoConfig repository = clientEnv.getRepository();
				final Stopwatch sw = new Stopwatch();
				// notify is false here, unlike in create, when the new state registers with the
				// updater.
				tmp = createState(false, repository, clientEnv.getConfigLookup(), clientEnv, editFlags, logFilter);
				final long stamp;
				synchronized (LogGraphCache.this) {
					synchronized (LogGraphCache.this.state) {
						// Only an incremental filter carries over a stamp from the current state;
						// otherwise Long.MAX_VALUE is used.
						stamp = filter.isIncremental() ? computeStamp(LogGraphCache.this.state, editFlags) : Long.MAX_VALUE;
					}
				}

				// A refreshable config caps the operation at 1000 commits; any other uses
				// Integer.MAX_VALUE.
				final int limit = this.config.isRefreshable() ? 1000 : Integer.MAX_VALUE;
				tmp.operation = new LogOperation(filter.filterCommit(tmp), filter.getMarks(), new HashSet<>(filter.getExcludedRefs()), s, filter.isAllBranches(),
						editFlags.isFullLoad(), editFlags.isLogStats(), editFlags.getMarker(),
						limit,
						stamp, this.refreshCounter.get());

				final WorkingTreeStore tmpCache = StoreFactory.getInstance().getStore(repository.getGitDir());
				// reload is true, so the outer refreshCommitLimit filter applies, and the
				// stopwatch started above lets the statistics line report the state-building time.
				loadData(tmp, repository, tmpCache, c, barrier, true, r, logFilter, sw);
				final long end = Clock.now();
				cacheLog.info("Refreshing log for " + this.repository + " took " + (end - start) + "ms.");
			}

			// Publishes the new state only after loadData has finished with it, under this
			// object's monitor.
			synchronized (LogGraphCache.this) {
				cacheLog.debugLazy(() -> "Updating current state for " + this.repository + " to " + tmp.repo + DebugUtil.describe(LogGraphCache.this.state));
				LogGraphCache.this.state = tmp;
			}
		});
	}

	/**
	 * Returns null when the new operation matches the current one by LogOperation.isSame, so the
	 * caller can skip reloading; otherwise the result carries the current refreshCounter as its
	 * version for applyLog to check.
	 */
	@Nullable
	public LogOperation createOperation(@NotNull RootSet logSpec, @NotNull Collection marks, @NotNull Set orphans,
			@NotNull Selector s, boolean allBranches, @NotNull EditFlags editFlags, int limit) {
		final LogOperation old;
		final long stamp;
		synchronized (this) {
			synchronized (this.state) {
				old = this.state.operation;
				// This read of the state is under the same monitors as the read of the operation
				// above.
				stamp = computeStamp(this.state, editFlags);
			}
		}

		final CommitMarker marker = editFlags.getMarker();
		// marks and orphans are copied into new sets, so later changes by the caller do not reach
		// the operation.
		final LogOperation next = new LogOperation(logSpec, new HashSet<>(marks), new HashSet<>(orphans), s, allBranches,
				editFlags.isFullLoad(), editFlags.isLogStats(),
				marker,
				limit,
				stamp, this.refreshCounter.get());
		if (LogOperation.isSame(old, next)) {
			// Nothing changed compared to the current operation.
			return null;
		}
		return next;
	}

	/**
	 * Swaps the config of the current state's RepoRoot and returns the new root; a later refresh
	 * opens its own root and does not keep this one.
	 */
	public synchronized RepoRoot rebind(@NotNull RepoConfig repository) {
		synchronized (this.state) {
			this.state.repo = RepoRoot.withConfig(this.state.repo, repository);

			return this.state.repo;
		}
	}

	public void applyLog(@NotNull final LogOperation next, @NotNull final OperationContext c,
			@NotNull final ClientFactory clientFactory, final ProgressReporter r, final CommitFilter commitFilter)
			throws GitException {
		// The version is compared once, before waiting for the lock; an operation made before the
		// last bumpCounters is logged and skipped.
		if (next.getVersion() < this.refreshCounter.get()) {
			cacheLog.warn("Ignoring obsolete log for " + this.repository);
			return;
		}

		runExclusive(() -> {
			final LogState tmpState;
			final RepoRoot repo;

			synchronized (LogGraphCache.this) {
				tmpState = (LogState) Assertions.notNull(LogGraphCache.this.state);
				synchronized (LogGraphCache.this.state) {
					repo = tmpState.repo;
					// Unlike refresh, this sets the operation on the current state itself, and
					// loadData then writes the new layout into that same state.
					tmpState.operation = next;
				}
			}

			try (ClientEnvironment clientEnv = clientFactory.createClientEnvironment(repo)) {
				final RepoConfig repository = clientEnv.getRepository();
				final WorkingTreeStore cache = StoreFactory.getInstance().getStore(repository.getGitDir());
				// reload is false, so refreshCommitLimit is not applied; no barrier is passed, and
				// the null stopwatch makes loadData start its own and leave out the state time.
				loadData(tmpState, repository, cache, c, null, false, r, commitFilter, null);
			}
		});
	}

	/**
	 * Tries the lock without waiting first only so it can log that another task is running, then
	 * blocks; the lock is released even if the task throws.
	 */
	private void runExclusive(ExclusiveTask task) throws GitException {
		if (!this.lock.tryLock()) {
			cacheLog.info("Waiting for NodeCache-task to complete at " +
					this.repository.getPath());
			this.lock.lock();
		}

		try {
			task.run();
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Copies what it needs from the state under its monitor, builds the layout outside it on the
	 * runner, and writes layout, data and tracking state back through updateGraph unless logFilter
	 * was cancelled.
	 */
	private void loadData(@NotNull LogState state, @NotNull RepoConfig repository, WorkingTreeStore cacheHandle,
						  OperationContext c, @Nullable OperationTarget barrier, boolean reload, ProgressReporter r,
						  CommitFilter logFilter, @Nullable Stopwatch sw) throws GitException {
		final CommitLimit nodeFilter;
		final Set<CommitId> commits;
		final Set<RefName> startRefs;
		final Set<CommitId> tmpOrphans;
		final GitFlowConfig gitFlow;
		final CommitId ancestorRef;
		final RemoteTracking remoteSettings;
		final RepoRoot layoutRepo;
		final RefDatabase refs;
		final RefName defaultBranch;
		final BranchDataFactory tmpCommitInfo;
		final boolean allBranches;
		final CommitMarker marker;

		synchronized (state) {
			final LogOperation op = state.operation;
			final RootSet spec = op.getSpec();
			final Set extra = op.getExtra();
			// An operation without a spec yields the plain layout for the repository and clears
			// data and tracking state, without walking any commit.
			if (spec == null) {
				updateGraph(state, CommitGraphLayout.forRepository(state.repo), null, null);
				return;
			}

			final CompositeFilter filter = new CompositeFilter(
					new SetFilter(op.getOrphans()),
					new MatchFilter(new SetMatcher(extra), new LimitFilter(op.getLimit())));
			// For example, a refresh of a refreshable config ends up with a LimitFilter of
			// refreshCommitLimit around the operation's filter, whose own LimitFilter has 1000.
			nodeFilter = reload ? new CompositeFilter(new LimitFilter(refreshCommitLimit), filter) : filter;
			// A log that starts at a commit walks from there instead of from the refs.
			commits = ListUtil.concat(state.ancestorRef != null ? Collections.singleton(state.ancestorRef) : spec.getRootIds(), extra);
			startRefs = new HashSet<>(spec.getRootRefs());
			tmpOrphans = new HashSet<>(op.getOrphans());
			gitFlow = state.gitFlow;
			ancestorRef = state.ancestorRef;
			remoteSettings = state.remoteSettings;
			layoutRepo = state.repo;
			refs = state.refs;
			defaultBranch = state.snapshot.getCurrentRef();
			tmpCommitInfo = state.commitInfo;
			allBranches = op.isAllBranches();
			marker = op.getMarker();
		}

		final long stateTime;
		// A null stopwatch comes from applyLog; stateTime of -1 then keeps the state part out of
		// the statistics.
		if (sw == null) {
			sw = new Stopwatch();
			stateTime = -1;
		} else {
			stateTime = sw.elapsedMs();
		}
		final Stopwatch watch = sw;
		final CacheKey cacheKey = CacheKey.of(state.cacheKeyHolder.getCommits());
		final CacheHandle cacheHolder = new CacheHandle(cacheHandle, cacheKey);
		final FollowOptions followOptions = new FollowOptions(this.state.followRenames, stopAtAdditions, ParentMode.UNCHANGED_AND_PRIMARY_PARENT);
		final LogGraphBuilder builder = LogGraphBuilder.create(new RootSet(commits, startRefs), state.snapshot, state.refs,
				state.remoteSettings, this.cacheFactory, repository, allBranches, cacheHolder, this.runner, state.operation.getFilter());
		this.runner.runTask(mapper -> {
			final long wtStateTime;
			final TrackingState trackingState;
			final long trackingTime;
			final LogData data;
			try (RevWalk walk = new RevWalk(repository.getRepository())) {
				final RefName currentBranch = state.refs.getCurrentBranch();
				final CommitLookup refMapBuilder = new CommitLookup(cacheFactory, walk, repository.getSvnSupport());
				// Without a current branch there is no tracking state, and updateGraph stores null
				// for it.
				if (currentBranch != null) {
					trackingState = TrackingState.create(currentBranch, layoutRepo.hasWorkTree(), runner);
				} else {
					trackingState = null;
				}
				trackingTime = watch.elapsedMs();
				data = createData(refMapBuilder, refs, cacheEnabled, tmpOrphans, remoteSettings, gitFlow, defaultBranch, ancestorRef, layoutRepo, tmpCommitInfo, mapper);
			}
			final long branchTime = watch.elapsedMs();
			final LayoutConfig supportedFilter = createFilter(state.gitFlow);
			// A repository that uses the default updater gets LogUpdater.DEFAULT instead of the
			// one given to this cache.
			final LogUpdater logUpdater = repository.usesDefaultUpdater() ? LogUpdater.DEFAULT : layout;
			final CommitGraphLayout tmpLayout = builder.build(layoutRepo, state.graphOptions, marker, nodeFilter, followOptions, mapper, gitFlow,
					new LogRef(layoutRepo, repository, barrier), state.cacheKeyHolder, logUpdater, supportedFilter, new UpdateCallback(LogGraphCache.this, c, state, logFilter, data, trackingState, layoutRepo), s -> r.setText(LogGraphCache.this, s),
					logFilter);
			watch.elapsedMs();

			final long buildTime = builder.getBuildTime();
			wtStateTime = builder.getWtStateTime();
			final long totalTime = watch.totalMs();
			final long nodeCacheTime = builder.getNodeCacheTime();
			final long networkTime = builder.getCommitNetTime();

			// Each part appears only when positive, so a load from applyLog with only the log time
			// positive could read: Data refresh took 120ms: 80ms log, 3000 nodes.
			final StringBuilder statBuilder = new StringBuilder();
			statBuilder.append("Data refresh took ").append(totalTime).append("ms: ");
			if (stateTime >= 0) {
				statBuilder.append(stateTime).append("ms state, ");
			}
			if (nodeCacheTime > 0) {
				statBuilder.append(nodeCacheTime).append("ms node cache, ");
			}
			if (networkTime > 0) {
				statBuilder.append(networkTime).append("ms commit net, ");
			}
			if (buildTime > 0) {
				statBuilder.append(buildTime).append("ms log, ");
			}

			if (wtStateTime > 0) {
				statBuilder.append(wtStateTime).append("ms WT, ");
			}
			if (trackingTime > 0) {
				statBuilder.append(trackingTime).append("ms tracking state, ");
			}
			if (branchTime > 0) {
				statBuilder.append(branchTime).append("ms branch data, ");
			}
			statBuilder.append(tmpLayout.getCommitList().size()).append(" nodes");

			statsLog.info(statBuilder.toString());
			this.statLogger.logStat(statBuilder.toString());

			// A cancelled load still logs its statistics but leaves the state's layout as it was.
			if (logFilter.isCancelled()) {
				return null;
			}

			updateGraph(state, tmpLayout, data, trackingState);

			return null;
		});
	}

	/**
	 * Resolves the location and ancestorRef to the newest commit that changed the config path,
	 * builds a LogState with an initial layout for the root, and registers it with the updater
	 * when the config is refreshable, passing notify through.
	 */
	private LogState createState(boolean notify, @NotNull RepoConfig repository, @NotNull RepositoryValidator configLookup, @NotNull ClientEnvironment clientEnv,
			@NotNull EditFlags editFlags, @NotNull CommitFilter logFilter) throws GitException {
		final boolean isSvnMode = this.mode == FileType.SVN || this.mode == FileType.SVN_MIRROR;
		final boolean isWithTags = editFlags.isFullLoad();
		final CommitResolver resolver = new CommitResolver(repository, configLookup);
		final RepoRoot root = RepoRoot.openWithHead(clientEnv.getPath(), repository, configLookup, clientEnv.getExecutor().getExecutable());
		final RefDatabase refStore = root.getRefStore();
		final CommitId tmpBranch = root.getLocation();
		final CommitId tmpRef = tmpBranch != null ? resolveRef(resolver, new CommitRef(tmpBranch, this.config), isWithTags, logFilter) : null;
		final CommitId ancestorRef = this.ancestorRef != null ? resolveRef(resolver, new CommitRef(this.ancestorRef, this.config), isWithTags, logFilter) : null;
		final GitFlowConfig gitFlow = GitFlowConfig.loadFromRepository(repository, configLookup);
		final RemoteTracking remoteTracker = root.getRepository();
		final BranchInfoLoader branchInfo = BranchInfoLoader.create(refStore, remoteTracker, editFlags.isWithTags(), this.cacheEnabled);
		final BranchDataFactory dataFactory = BranchDataFactory.create(repository, this.config);
		final TrackingLoader trackingLoader = TrackingLoader.create(dataFactory, repository, clientEnv.getConfigLookup());
		final boolean logStats = editFlags.isLogStats();

		CommitId location = tmpRef;
		if (location != null) {
			// tmpRef already came from resolve, so resolving it again starts at a commit that
			// changed the path and normally returns it unchanged; for refreshable configs that
			// equality is asserted.
			CommitId branchCommitId = resolveRef(resolver, new CommitRef(location, this.config), isWithTags, logFilter);
			if (branchCommitId != null) {
				Assertions.check(!this.config.isRefreshable() || branchCommitId.equals(location));
				location = branchCommitId;
			}
		}
		// The checked-out flag is true only in SVN modes, with a location, when HEAD's newest
		// change of the path is that location.
		final LogState state = new LogState(root, this.config, location, tmpBranch, ancestorRef, refStore, branchInfo,
				editFlags.getMarker(), root.resolveMarks().getBranchMarks(),
				isSvnMode && tmpRef != null && resolver.isCheckedOutAt(this.config, tmpRef), isWithTags,
				logStats,
				remoteTracker, trackingLoader, dataFactory, gitFlow);
		state.layout = CommitGraphLayout.forRepository(root);
		state.data = null;
		// Only FILE mode follows renames.
		state.followRenames = this.mode == FileType.FILE;
		state.cacheKeyHolder = WalkOptions.of(repository, refStore);

		if (logStats) {
			this.statLogger.load(repository);
		}

		if (this.config.isRefreshable()) {
			this.updater.register(state, repository, notify, true);
		}
		return state;
	}

	@Nullable
	private CommitId resolveRef(CommitResolver resolver, CommitRef commitRef, boolean isWithTags, CommitFilter commitFilter) throws GitException {
		return resolver.resolve(commitRef, CommitGraphLayout.parentMode(isWithTags), commitFilter);
	}

	/**
	 * Returns Long.MAX_VALUE when the current operation has a marker and the new flags have none;
	 * otherwise the lowest commit index of the current layout.
	 */
	private static long computeStamp(@NotNull LogState state, @NotNull EditFlags editFlags) {
		if (state.operation.getMarker() != null && editFlags.getMarker() == null) {
			return Long.MAX_VALUE;
		}

		return state.layout.getMinCommitIndex();
	}

	/**
	 * Resolves the ancestorRef and the orphans against the refs, gathers one BranchData per key of
	 * the factory, and bundles them with the work-tree flag and a BranchMapping over the mapper.
	 */
	private static LogData createData(CommitLookup b, RefDatabase refs, boolean urlsAvailable, @NotNull Set orphans,
									  RemoteTracking remoteTracker, @Nullable GitFlowConfig branchTypes,
									  @Nullable RefName head, @Nullable CommitId ancestorRef, RepoRoot root,
									  @NotNull BranchDataFactory branchDataSource, @NotNull CommitMapper commitInfo) {
		final Set<CommitId> refs1 = new HashSet<>();
		if (ancestorRef != null) {
			refs1.add(ancestorRef);
		}
		refs1.addAll(orphans);

		final Map rootRefs = CommitLookup.resolveRefs(refs, refs1, b);

		final Set<BranchData> branches = new HashSet<>();
		for (CommitId id : branchDataSource.getKeys()) {
			branches.add(branchDataSource.get(id));
		}

		final BranchMapping branchMapper = BranchMapping.create(commitInfo, branchTypes);
		return new LogData(root, root.hasWorkTree(), head, orphans, remoteTracker, branchTypes, rootRefs, branches, urlsAvailable, branchMapper);
	}

	/**
	 * Throws GitException naming the path and its kind for any kind other than VALID or BARE.
	 */
	private static void checkRepository(@NotNull RepoRoot repo) throws GitException {
		final RepoValidity validity = repo.getKind();
		if (isLogAvailable(repo)) {
			return;
		}
		throw new GitException("Can't create Log for repository.", "The repository at '" + repo.getPath() + "' is in '" + validity + "' state.");
	}

	/**
	 * ParentOrderFilter wraps the defaults and GitFlowFilter wraps the result, so with both
	 * settings the git-flow filter is outermost; with neither, the defaults are returned.
	 */
	private static LayoutConfig createFilter(@Nullable GitFlowConfig gitFlow) {
		LayoutConfig filter = LayoutConfig.defaults();
		if (preserveParentOrder) {
			filter = new ParentOrderFilter(filter);
		}
		if (gitFlow != null) {
			filter = new GitFlowFilter(filter, gitFlow);
		}
		return filter;
	}

	/**
	 * Sets the three fields together under the state's monitor so getGraph and other readers see a
	 * matching layout, data and tracking state.
	 */
	static void updateGraph(@NotNull LogState state, @NotNull CommitGraphLayout layout, @Nullable LogData data, @Nullable TrackingState trackingState) {
		cacheLog.debugLazy(() -> "Updating graph " + layout.getGraphLog() + DebugUtil.describe(layout) + " for " + state.repo + DebugUtil.describe(state));
		synchronized (state) {
			state.layout = layout;
			state.data = data;
			state.trackingState = trackingState;
		}
	}

	@NotNull
	@Override
	public NodeCacheEntry getLogView() {
		return getLog();
	}

	/**
	 * A commit and the path a log is for (not the working-tree CommitRef of the change views).
	 */
	private record CommitRef(@NotNull CommitId commit, @NotNull RepoPath path) {
	}

	/**
	 * Finds the commit a log of a path starts at: the newest commit, at or below the given one,
	 * that changed the path. For the repository root this is the given commit itself.
	 */
	private static final class CommitResolver {

		@NotNull
		private final RepoConfig repository;

		CommitResolver(@NotNull RepoConfig repository, @NotNull RepositoryValidator configLookup) {
			this.repository = repository;
		}

		@Nullable
		CommitId resolve(@NotNull CommitRef ref, @NotNull ParentMode parentMode, @NotNull CommitFilter cancel) throws GitException {
			// The root path needs no walk; the given commit is returned as it is.
			if (ref.path().isRoot()) {
				return ref.commit();
			}
			try (RevWalk walk = new RevWalk(this.repository.getRepository())) {
				// With PRIMARY_PARENT_ONLY the walk follows first parents only.
				walk.setFirstParent(parentMode == ParentMode.PRIMARY_PARENT_ONLY);
				// ANY_DIFF combined with the path filter keeps only commits whose tree at the path
				// differs from a parent.
				walk.setTreeFilter(AndTreeFilter.create(PathFilterGroup.createFromStrings(ref.path().getPath()), TreeFilter.ANY_DIFF));
				walk.markStart(walk.parseCommit(CommitIdConverter.toObjectId(ref.commit())));
				// Null when the filter is cancelled before the walk, or when no reachable commit
				// changed the path.
				final RevCommit changed = cancel.isCancelled() ? null : walk.next();
				return changed != null ? CommitIdConverter.toCommitId(changed) : null;
			} catch (IOException e) {
				throw new GitException(e);
			}
		}

		/**
		 * Whether the version of the path that HEAD has is the one at the given commit.
		 */
		boolean isCheckedOutAt(@NotNull RepoPath path, @NotNull CommitId commit) throws GitException {
			final CommitId head = this.repository.getHeadCommitId();
			// False when getHeadCommitId gives null; otherwise HEAD is resolved for the path and
			// compared with the given commit.
			return head != null && commit.equals(resolve(new CommitRef(head, path), ParentMode.UNCHANGED_AND_PRIMARY_PARENT, CommitFilter.NONE));
		}
	}
}

/*
 * Builds the commit graph layout for the log in two phases. The static factory does the up-front
 * work. It widens the root commit ids with the rebase, bisect or merge heads of an operation in
 * progress, prefetches nodes into the cache, points the walker factory at a fresh object reader
 * and updates the commit net, recording a duration after each step. build() then walks either the
 * whole history (buildGraph) or the history of one path (buildCommitGraph). Both walks hand
 * snapshots and the final node list to assembleResult, which numbers external parents, runs the
 * deferred action and wraps everything in a CommitGraphLayout. build() must follow create(), and
 * the build and working-tree timings are only filled in once build() returns.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBaseInt;
import com.miratra.q.core.prop.PropDescBaseString;
import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.QPropDescS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds what create() prepared so that build() can run against it. Also holds the per-phase
 * durations, which build() prints in its summary line and the getters expose.
 */
public class LogGraphBuilder extends BuilderBase
{

    private static final Logger2 logger = LogFactory.getLogger( "norterex.log.graph.builder" );
    static final Logger2 modelLogger = LogFactory.getLogger( "norterex.log.model" );

    /**
     * Read by shouldCacheCommits on every unfiltered-or-filtered root walk. "always" and "never"
     * force the choice, and "auto" compares the commit count against a fixed threshold. Any other
     * value logs a warning and then behaves like "auto".
     */
    private static final PropDescBaseString filterCommitCacheProp = new @QPropDescS( key = "log.graph.filterCommitCache",
        def = "auto", needsRestart = false,
        desc = "When filtering commits in the Log graph, it's usually necessary to read all commits from the repository. For most small and medium-sized repositories, it's fine to cache these commits for subsequent filtering to perform much faster. For large repositories, filtering these commits might require too much memory. By default, NorteRex will decide whether to cache or not based on the repository size (`auto`). To force caching commits always, set to `always`, to never cache commits set to `never`." ) FilterCommitCacheProperty();

    /**
     * Read once per buildGraph call and passed to CommitWalkProcessor as the cap for a filtered
     * walk. The caller's own limit is not used for a filtered walk.
     */
    private static final PropDescBaseInt maxFilteredCommitsProp = new @QPropDescI( key = "log.graph.maxFilteredCommits",
        def = 10000, needsRestart = false,
        desc = "The maximum number of commits to load when filtering. Too high values risk an out-of-memory-error." ) MaxFilteredCommitsProperty();

    /**
     * Root refs plus root ids. When create() runs with whileRunning, the ids include the extra
     * heads of a rebase, bisect or merge.
     */
    private final RootSet roots;
    private final LayoutSettings context;
    private final @NotNull Selector ancestorsFilter;
    private final WalkerFactory walkSource;
    private final RepoConfig repoConfig;
    private final @NotNull RemoteTracking refFilter;
    private final CacheHandle cache;
    /**
     * The HEAD commit when create() ran with whileRunning, otherwise null. It is used for the
     * working-tree insertion and for markPathStatus.
     */
    private final CommitId startCommit;
    /**
     * NoOpAction unless a rebase, bisect or merge was detected in create().
     */
    private final Action strategy;

    @NotNull
    private final Stopwatch timer;
    /**
     * Values returned by timer.now() after the init, node-cache, commit-info and commit-net steps
     * of create(). Each is printed by build() only when greater than zero.
     */
    private final long initTimeMs;
    private final long nodeCacheTimeMs;
    private final long commitInfoTimeMs;
    private final long commitNetTimeMs;

    /**
     * Set only by build() and zero before it runs. The build time excludes the working-tree state
     * time reported through the deferred action.
     */
    private long buildTimeMs;
    private long wtStateTimeMs;

    /**
     * Gathers the roots and warms the caches before a build. The order matters: the extra heads
     * must be in the id set before the prefetch and the commit-net update, so that both cover
     * them. Throws ScanException from the steps that declare it. A bisect failure is logged
     * instead of thrown.
     */
    public static LogGraphBuilder create( @NotNull RootSet roots,
                                          @NotNull LayoutSettings context,
                                          @NotNull RefDatabase refs,
                                          @NotNull RemoteTracking remoteTracking,
                                          @NotNull WalkerFactory walkSource,
                                          @NotNull RepoConfig repoConfig,
                                          boolean whileRunning,
                                          @NotNull CacheHandle cache,
                                          @NotNull CommitNet commitNet,
                                          @NotNull Selector ancestorsFilter ) throws ScanException
    {
        // Guarded so that the root sets are only turned into strings when debug output is on.
        if( logger.isDebugEnabled() )
        {
            logger.debug( "Init" );
            logger.debug( "  root refs: " + roots.getRootRefs() );
            logger.debug( "  root ids: " + roots.getRootIds() );
        }

        final Stopwatch timer = new Stopwatch();

        // A mutable copy, so extra heads can be added without changing the caller's RootSet.
        final Set<CommitId> ids = new HashSet<>( roots.getRootIds() );

        final CommitId headCommitId = repoConfig.getHeadCommitId();
        // Shared, through suppliers, by the prefetch and the commit-net update. Its object reader
        // is also what the walker factory is configured with.
        final RefCommits ancestry = new RefCommits( repoConfig.getRepository() );
        final RebaseState rebaseHead = RebaseState.fromRepository( repoConfig );
        final var bisectHead = MergeHeads.of( repoConfig );
        final List<CommitId> mergeHeads = repoConfig.getMergeHeads( true );

        final List<CommitId> commitIds = new ArrayList<>();
        final CommitId startCommitId;
        Action strategy = NoOpAction.INSTANCE;
        // At most one operation is picked, in the order rebase, bisect, merge. A rebase needs both
        // a rebase state and a resolved HEAD. Bisect is considered only when the rebase case does
        // not apply.
        if( whileRunning )
        {
            startCommitId = headCommitId;
            if( rebaseHead != null && headCommitId != null )
            {
                // For a rebase, both the current HEAD and the original head (when known) become
                // roots. This lets the graph show both lines of the rebase.
                commitIds.add( headCommitId );
                final CommitId rebaseOrigHead = rebaseHead.getOrigHead();
                if( rebaseOrigHead != null )
                {
                    commitIds.add( rebaseOrigHead );
                }
                strategy = new RebaseAction( rebaseHead, headCommitId );
            }
            else if( bisectHead != null )
            {
                try
                {
                    // A one-element array lets the lambda passed to cache.read hand back the
                    // created BisectRefs.
                    BisectRefs[] bisect = new BisectRefs[1];
                    cache.read( t -> bisect[0] = BisectRefs.create( bisectHead, cache, refs, repoConfig ) );
                    commitIds.add( repoConfig.requireRevision( bisectHead.getRevision() ) );
                    strategy = new BisectingStrategy( bisect[0] );
                }
                catch( ScanException x )
                {
                    // A failure here only disables bisect handling. The strategy stays NoOpAction
                    // because it is assigned last in the try block.
                    logger.warn( x.getMessage(), x );
                }
            }
            else if( mergeHeads.size() > 0 )
            {
                commitIds.addAll( mergeHeads );
                // commitIds was empty before this branch, so MergeSelection receives exactly the
                // merge heads. It gets the list object itself, not a copy.
                strategy = new MergeSelection( commitIds );
            }
            // Whatever the chosen branch collected is made a root here. When no branch matched,
            // commitIds is empty and the ids are unchanged.
            ids.addAll( commitIds );
        }
        else
        {
            // Outside a running operation there is no start commit, no extra roots and a
            // NoOpAction strategy.
            startCommitId = null;
        }

        // The ref names are kept as passed. Only the id set is widened.
        final RootSet rootsCorrectedForRebase = new RootSet( ids, roots.getRootRefs() );
        final long initTimeMs = timer.now();

        // The prefetch covers every commit already in the context graph as well as the possibly
        // widened roots.
        final Set<CommitId> ids2 = new HashSet<>( context.getGraph().keySet() );
        ids2.addAll( ids );
        // Filled by the prefetch and read once at walkSource.configure below.
        final MutableBoolean aborted = new MutableBoolean();
        cache.prefetch( ids2, () -> ancestry, aborted, NetListener.DEFAULT );

        final long nodeCacheTimeMs = timer.now();

        // With node checks on, the cache is flushed after the prefetch. The value returned by
        // timer.now() here is discarded.
        if( NodeChecks.ENABLED )
        {
            cache.flush();
            timer.now();
        }

        // Points the commit info cache at the reader of a new Ancestry object, which is separate
        // from the one used in build(). An aborted prefetch drops the infos parsed so far.
        walkSource.configure( ancestry.objectReader(), aborted.getValue() );

        final long commitInfoTimeMs = timer.now();

        // Uses the widened ids, so extra rebase, bisect or merge heads also reach the commit net.
        commitNet.update( refs, remoteTracking, ids, cache, () -> ancestry, NetListener.DEFAULT );

        final long commitNetTimeMs = timer.now();

        // The corrected root set, not the original one, is what build() walks from.
        return new LogGraphBuilder( rootsCorrectedForRebase, context, ancestorsFilter, walkSource, repoConfig, remoteTracking, cache, startCommitId, strategy, timer,
            initTimeMs, nodeCacheTimeMs, commitInfoTimeMs, commitNetTimeMs );
    }

    /**
     * Only reachable through create(), which computes every argument.
     */
    private LogGraphBuilder( @NotNull RootSet roots,
                             @NotNull LayoutSettings context,
                             @NotNull Selector ancestorsFilter,
                             @NotNull WalkerFactory walkSource,
                             @NotNull RepoConfig repoConfig,
                             @NotNull RemoteTracking refFilter,
                             @NotNull CacheHandle cache,
                             @Nullable CommitId startCommit,
                             @NotNull Action strategy,
                             @NotNull Stopwatch timer,
                             long initTimeMs,
                             long nodeCacheTimeMs,
                             long commitInfoTimeMs,
                             long commitNetTimeMs )
    {
        this.roots = roots;
        this.context = context;
        this.ancestorsFilter = ancestorsFilter;
        this.walkSource = walkSource;
        this.repoConfig = repoConfig;
        this.refFilter = refFilter;
        this.cache = cache;
        this.startCommit = startCommit;
        this.strategy = strategy;
        this.timer = timer;
        this.initTimeMs = initTimeMs;
        this.nodeCacheTimeMs = nodeCacheTimeMs;
        this.commitInfoTimeMs = commitInfoTimeMs;
        this.commitNetTimeMs = commitNetTimeMs;
    }

    /**
     * Runs one layout build with the state from create(). A root path walks all history through
     * buildGraph. Any other path walks that path's history through buildCommitGraph. After the
     * build it checks for cancellation, computes the build and working-tree times, logs a one-line
     * summary and asserts that at most one commit carries the complete flag.
     */
    public CommitGraphLayout build( @NotNull GitEnvironment env,
                                    @NotNull RepoPath path,
                                    @Nullable CommitMarker filterKey,
                                    @Nullable CommitLimit optionalLimit,
                                    @Nullable FollowOptions followOptions,
                                    @NotNull CommitMapper mapper,
                                    @Nullable GitFlowConfig gitFlowConfig,
                                    @NotNull LogRef logRef,
                                    @NotNull LogOptions options,
                                    @NotNull LogUpdater updater,
                                    @NotNull LayoutConfig progress,
                                    @NotNull LayoutPolicy executor,
                                    @NotNull StatusBar statusBar,
                                    @NotNull CommitFilter cancelToken )
    {
        if( logger.isDebugEnabled() )
        {
            logger.debug( "Build" );
            logger.debug( "  path=" + path );
            logger.debug( "  ancestors=" + ancestorsFilter );
            logger.debug( "  filter=" + filterKey );
            logger.debug( "  limit=" + optionalLimit );
            logger.debug( "  subtree=" + followOptions );
        }

        // A non-root path needs follow options. The notNull call in the non-root branch relies on
        // this check.
        Assertions.assertTrue( path.isRoot() || followOptions != null );

        // Reported in the summary as the wait for the commit-net lock.
        final long startTime = timer.now();
        statusBar.setText( Messages.text( "Running log" ) );

        final CommitGraphLayout layout;
        // Only the path walk uses this instance. The root walk creates its own RefCommits when
        // filtering.
        final RefCommits ancestry = new RefCommits( repoConfig.getRepository() );
        // One-element out-parameters that buildGraph fills with the step count and the
        // working-tree state time. The path walk never receives them, so there both stay 0: the
        // summary omits them and buildTimeMs becomes the whole of timer.now().
        final int[] steps = new int[1];
        final long[] times = new long[1];
        if( path.isRoot() )
        {
            // When a filter is active, the caller's limit is replaced by CommitLimit.NONE. The cap on a
            // filtered walk comes from maxFilteredCommits instead.
            layout = buildGraph( env, roots, startCommit, ancestorsFilter, mapper, repoConfig, gitFlowConfig, strategy, walkSource, context, options, filterKey, filterKey == null ? optionalLimit : CommitLimit.NONE, executor, updater, progress, logRef, cancelToken, steps, times, refFilter );
        }
        else
        {
            // followOptions is non-null here because of the assertion above.
            layout = buildCommitGraph( env, path, roots, startCommit, ancestorsFilter, Assertions.notNull( followOptions ), cache, context, ancestry, options, strategy, filterKey, updater, progress, logRef, executor, cancelToken );
        }

        // Cancellation throws instead of returning whatever partial layout the walk produced.
        if( cancelToken.isCancelled() )
        {
            throw new CommandAbortedException();
        }

        // The working-tree time is subtracted so the two figures do not overlap. For example,
        // now()=900 and times[0]=150 give buildTimeMs=750 and wtStateTimeMs=150.
        buildTimeMs = timer.now() - times[0];
        wtStateTimeMs = times[0];
        final StringBuilder sb = new StringBuilder();
        sb.append( "Log graph built in " ).append( timer.elapsed() ).append( "ms" ).append( " (" );
        // Each part is printed only when positive, so phases that took no measurable time leave
        // the summary shorter.
        if( initTimeMs > 0 )
        {
            sb.append( initTimeMs ).append( "ms init, " );
        }
        if( nodeCacheTimeMs > 0 )
        {
            sb.append( nodeCacheTimeMs ).append( "ms nodecache update, " );
        }
        if( commitInfoTimeMs > 0 )
        {
            sb.append( commitInfoTimeMs ).append( "ms commitinfo cache update, " );
        }
        if( commitNetTimeMs > 0 )
        {
            sb.append( commitNetTimeMs ).append( "ms commitnet update, " );
        }
        if( startTime > 0 )
        {
            sb.append( startTime ).append( "ms waiting for commitnet lock, " );
        }
        if( buildTimeMs > 0 )
        {
            sb.append( buildTimeMs ).append( "ms building graph, " );
        }
        if( wtStateTimeMs > 0 )
        {
            sb.append( wtStateTimeMs ).append( "ms updating WT state, " );
        }
        sb.append( layout.getCommitList().size() ).append( " nodes" );
        if( steps[0] > 0 )
        {
            sb.append( ", " ).append( steps[0] ).append( " computation steps" );
        }
        sb.append( ")" );

        // Runs before the summary is logged, so a failed assertion leaves no summary line.
        verifyFlags( layout );

        logger.info( sb.toString() );
        // Printed at info level but only when debug is enabled. Sets larger than ten entries are
        // shortened to a count; for example, 25 refs prints "25 refs".
        if( logger.isDebugEnabled() )
        {
            final Set<RefName> refs = roots.getRootRefs();
            final Set<CommitId> ids = roots.getRootIds();
            logger.info( "  root refs: " + (refs.size() <= 10 ? refs : refs.size() + " refs") );
            logger.info( "  root ids: " + (ids.size() <= 10 ? ids : ids.size() + " commits") );
        }
        return layout;
    }

    public long getNodeCacheTime()
    {
        return nodeCacheTimeMs;
    }

    public long getCommitNetTime()
    {
        return commitNetTimeMs;
    }

    public long getBuildTime()
    {
        // Zero until build() has completed at least once on this instance.
        return buildTimeMs;
    }

    public long getWtStateTime()
    {
        return wtStateTimeMs;
    }

    /**
     * Walks all history from the roots. Every accepted node goes through nodeSink, which lets the
     * ref filter prepare the node before the collector keeps it. The walker is either the filter's
     * own walker or a DirectWalker. Before the walk, a first snapshot with cloned nodes is handed
     * to the executor. CommitWalkProcessor handles each commit and may hand out further snapshots.
     * After mapper.traverse finishes, the walker is finished, the path status is marked and the
     * final layout is assembled from the collected commits without cloning.
     */
    private static CommitGraphLayout buildGraph( @NotNull GitEnvironment env,
                                                 @NotNull RootSet roots,
                                                 @Nullable CommitId startCommit,
                                                 @NotNull Selector ancestorsFilter,
                                                 @NotNull CommitMapper mapper,
                                                 @NotNull RepoConfig repoConfig,
                                                 @Nullable GitFlowConfig gitFlowConfig,
                                                 @NotNull Action strategy,
                                                 @NotNull WalkerFactory walkSource,
                                                 @NotNull LayoutSettings logContext,
                                                 @NotNull LogOptions options,
                                                 @Nullable CommitMarker filterKey,
                                                 @Nullable CommitLimit limit,
                                                 @NotNull LayoutPolicy executor,
                                                 @NotNull LogUpdater updater,
                                                 @NotNull LayoutConfig progress,
                                                 @NotNull LogRef logRef,
                                                 @NotNull CommitFilter cancelToken,
                                                 int[] stepsOut,
                                                 long[] startTimerOut,
                                                 @NotNull RemoteTracking refFilter )
    {
        final PathCache graph = logContext.getGraph();
        final Map<RefName, CommitId> commitMap = logContext.getCommitMap();
        final Map<RefName, RefSignature> refsWithSigs = logContext.getRefMap();
        final RefName currentRef = logContext.getCurrentRef();
        final ParentLookup walkMode = options.getWalkMode();

        final Set<CommitId> hiddenCommits = options.getHiddenIds();

        // Null when the repository config cannot be read. That is passed on as is.
        final WalkFilter repoSettings = loadConfig( repoConfig.getRepository() );

        final FilterKey filterKey2 = filterKey != null ? filterKey.getKey() : null;
        // Filtering is decided by the key inside the marker. A marker whose key is null counts as
        // no filter.
        final boolean isFiltering = filterKey2 != null;
        final CommitCollector commitCollector = new CommitCollector();
        // Chosen once from the root ids and shared by the sink and the processor.
        final RefFilter refFilter2 = ancestorsFilter.select( roots.getRootIds() );

        final CommitSink nodeSink = ( Commit node ) ->
        {
            refFilter2.prepare( node );
            commitCollector.consume( node );
        };
        Repository jgitRepository = repoConfig.getRepository();
        final Walker walker;
        if( isFiltering )
        {
            // A separate RefCommits for the match predicate, independent of the one build()
            // creates.
            final RefCommits ancestry = new RefCommits( jgitRepository );
            walker = filterKey.createWalker( ( ( nodeToCopy1, refs, noCommit ) -> copyNode( nodeToCopy1, refs, noCommit ) ), ( n, token ) -> filterKey.matches( n, ancestry, token ), nodeSink );
        }
        else
        {
            walker = new DirectWalker( nodeSink );
        }

        // True if there is at least one remote or at least one remote-tracking ref.
        final boolean anyRemotes = refFilter.getRemotes().size() > 0 || refFilter.getRemoteTrackingRefs().size() > 0;
        final SvnSupport stats = options.getStats();
        // Starts true. The processor receives the array and its value is read after traversal as
        // the isComplete flag.
        final boolean[] completeFlag = new boolean[] { true };

        final int maxFilteredCommits = maxFilteredCommitsProp.get();
        // In "auto" mode, a mapper of 50000 commits caches and one of 150000 does not, since the
        // threshold is 100000.
        final boolean cacheFilteredCommits = shouldCacheCommits( mapper.getSize() );
        logger.debug( "cacheFilteredCommits=" + cacheFilteredCommits );

        // Handed to the processor as a reference. The finally block disposes whichever RevWalk the
        // reference holds at the end. treeWalker captures the RevWalk that exists at construction.
        final AtomicReference<RevWalk> revWalk = new AtomicReference<>( new RevWalk( repoConfig.getRepository() ) );

        try
        {
            final CommitLookup treeWalker = new CommitLookup( walkSource, revWalk.get(), stats );

            // wtstate commit
            final WorkingTreeInserter inserter = new WorkingTreeInserter( startCommit, strategy );

            // Run id passed to every executor call and to the processor. It starts at 0 for the
            // first snapshot.
            final MutableInt filteredCommitRunId = new MutableInt( 0 );
            final DeferredAction deferredAction = new DeferredAction( inserter, updater, logRef, isFiltering, startTimerOut );
            // Early snapshot taken before traversal: not complete, empty refs, and
            // cloneNodes=true. The snapshot therefore gets its own Commit objects rather than
            // those the walk keeps changing.
            executor.accept( filteredCommitRunId.get(), () -> assembleResult( env, commitCollector.getCommits(), roots.getRootRefs(), false, filterKey2, walker.isDone(),
                Collections.emptySet(), logContext, hiddenCommits, true, deferredAction, progress, repoSettings, cancelToken ) );

            final RefMarker seenTracker = RefMarker.of( mapper );

            final var processor = new CommitWalkProcessor( refFilter2, walkMode, anyRemotes, seenTracker, hiddenCommits, startCommit, isFiltering, cacheFilteredCommits, revWalk, stats, repoConfig,
                treeWalker, cancelToken, graph, commitMap, refsWithSigs, currentRef, walker, filteredCommitRunId, executor, env, commitCollector, roots, filterKey2, logContext, deferredAction,
                progress, repoSettings, limit, maxFilteredCommits, completeFlag );

            final WalkVisitor commitSource;
            if( isFiltering )
            {
                commitSource = processor;
            }
            else
            {
                // Without a filter, the processor is wrapped in a ParentCountWalk seeded with the
                // root commits mapped through the commit net. With a filter, the processor
                // receives the traversal directly.
                commitSource = new ParentCountWalk( CommitNet.mapCommits( roots.getRootIds(), mapper ), processor, treeWalker );
            }

            // Drives the whole walk. Every visited commit flows through commitSource into the
            // walker and then into nodeSink.
            mapper.traverse( roots.getRootIds(), commitSource );

            final boolean isComplete = completeFlag[0];
            // The factory creates placeholder nodes for ids the walker still needs when finishing.
            final Set<RefEntry> refs = walker.finish( isComplete, id -> Commit.create( id, true, PushState.unknown, null, false, false ) );
            // Only a TopoGraphBuilder reports steps. For any other walker, stepsOut stays 0 and
            // the summary leaves the steps out.
            if( walker instanceof TopoGraphBuilder )
            {
                final TopoGraphBuilder topoBuilder = (TopoGraphBuilder)walker;
                stepsOut[0] = topoBuilder.getStepCount() + topoBuilder.getCompressions();
            }

            final List<Commit> commits = commitCollector.getCommits();

            // Visibility is marked on the collected nodes before they are assembled, so the final
            // layout carries it.
            markPathStatus( commits, startCommit, currentRef, gitFlowConfig, mapper );

            return assembleResult( env, commits, roots.getRootRefs(), isComplete, filterKey2, walker.isDone(), refs, logContext, hiddenCommits, false, deferredAction, progress, repoSettings,
                cancelToken );
        }
        finally
        {
            revWalk.get().dispose();
        }
    }

    /**
     * Returns null on an I/O or config parse error and logs only the message.
     */
    @Nullable
    private static WalkFilter loadConfig( Repository r )
    {
        try
        {
            return WalkFilter.load( r );
        }
        catch( IOException | ConfigInvalidException e )
        {
            logger.error( e.getMessage() );
        }
        return null;
    }

    /**
     * Walks the history of one path starting from each root id. The callback keeps a commit only
     * if the ref filter accepts it, or accepts any of its labels. It builds a Commit with its info
     * and changed paths, then links it to parent nodes that are created on demand in nodeMap.
     * Afterwards each commit gets its ref entries. The list is then either run through the
     * filter's walker, with a snapshot after each node, or passed straight to the collector.
     */
    private static CommitGraphLayout buildCommitGraph( @NotNull GitEnvironment env,
                                                       @NotNull RepoPath path,
                                                       @NotNull RootSet roots,
                                                       @Nullable CommitId startCommit,
                                                       @NotNull Selector ancestorsFilter,
                                                       @NotNull FollowOptions followOptions,
                                                       @NotNull CacheHandle cache,
                                                       @NotNull LayoutSettings context,
                                                       @NotNull RefCommits ancestry,
                                                       @NotNull LogOptions options,
                                                       @NotNull Action strategy,
                                                       @Nullable CommitMarker filterKey,
                                                       @NotNull LogUpdater updater,
                                                       @NotNull LayoutConfig progress,
                                                       @NotNull LogRef logRef,
                                                       @NotNull LayoutPolicy executor,
                                                       @NotNull CommitFilter cancelToken )
    {
        // Local to this method, so the working-tree time measured here never reaches build()'s
        // times array.
        final long[] startTimerOut = new long[1];

        final Map<RefName, CommitId> commitMap = context.getCommitMap();
        final Map<RefName, RefSignature> refsWithSigs = context.getRefMap();
        final Set<CommitId> hiddenCommits = options.getHiddenIds();

        final WalkFilter repoSettings = loadConfig( ancestry.getRepository() );

        // The walker performs its reads through cache.read.
        final LogWalkRunner walker = new LogWalkRunner( wq -> cache.read( wq ) );
        final List<CommitPath> rootWalkEntries = new ArrayList<>();
        for( final CommitId id : roots.getRootIds() )
        {
            rootWalkEntries.add( new CommitPath( id, path ) );
        }
        final Map<CommitId, Commit> nodeMap = new HashMap<>();
        final Map<CommitId, Commit> refTipNodes = new HashMap<>();
        final List<Commit> commits = new ArrayList<>();
        final SvnSupport stats = options.getStats();

        final RefFilter refFilter = ancestorsFilter.select( roots.getRootIds() );
        // The callback returns true in every branch, so the walk always continues. Rejected
        // commits are skipped without being added to nodeMap or commits.
        walker.walkLog( rootWalkEntries, followOptions.followRenames, followOptions.stopAtAdditions, 0, followOptions.mergeFollowMode, ancestry, ( final LogEntry state ) ->
        {
            final Set<CommitId> refIds = state.labels();
            final CommitId id = state.commitId();
            // A commit with no labels is judged by its own id. With labels, one accepted label is
            // enough: for labels {a, b} where only b is accepted, the commit is kept.
            if( refIds.isEmpty() )
            {
                if( !refFilter.accepts( id ) )
                {
                    return true;
                }
            }
            else
            {
                boolean ok = false;
                for( final CommitId refId : refIds )
                {
                    ok |= refFilter.accepts( refId );
                }
                if( !ok )
                {
                    return true;
                }
            }

            final CommitId[] parentIds = state.parents();
            final RevCommit revCommit = state.details();
            final int parentCount = revCommit.getParentCount();
            // The parent count is stored as a byte below, whose maximum is 127. Any larger count
            // is rejected instead of being cast to a wrong value.
            if( parentCount > 127 )
            {
                throw new ScanException( "Commit '" + id + "' has too many ancestors." );
            }
            // May return a node that was already created earlier as some commit's parent. That
            // node is then initialised here.
            final Commit commit = getOrCreateNode( id, startCommit, hiddenCommits, nodeMap );
            final FileChange[] parentsAndPaths = state.changes();
            // One pair per changed file, holding its current path and its old path.
            final Pair3[] parents = new Pair3[parentsAndPaths.length];
            for( int i = 0; i < parentsAndPaths.length; i++ )
            {
                final FileChange ref = parentsAndPaths[i];
                parents[i] = new Pair3( ref.path(), ref.oldPath() );
            }
            final CommitInfo commitInfo = CommitInfoFactory.create( revCommit, stats );
            commit.init( new CommitInfoHolder( commitInfo ), (byte)parentCount, parents, state.getSequence(), null, null );
            commit.finishInit();
            commits.add( commit );

            // Only parents that the ref filter keeps become parent nodes. Those not yet walked are
            // created as placeholders.
            final CommitId[] parentIdsFiltered = refFilter.filterRefs( commit, parentIds );

            for( final CommitId parentId : parentIdsFiltered )
            {
                final Commit parent = getOrCreateNode( parentId, startCommit, hiddenCommits, nodeMap );
                commit.addParent( parent );
            }
            if( refIds.size() > 0 )
            {
                for( final CommitId refId : refIds )
                {
                    // Keyed by label id. If the same label id is reported for several commits, the
                    // last one walked is kept.
                    refTipNodes.put( refId, commit );
                }
            }
            return true;
        }, new CommitFilterAdapter( cancelToken ) );

        final PathCache pathCache = context.getGraph();
        // nodeMap also contains placeholder parents that were never walked, so they take part in
        // building the ref graph too.
        final PathCache refGraph = RefGraphs.build( nodeMap.keySet(), pathCache, cache );
        final RefName currentRef = context.getCurrentRef();
        for( final Commit commit : commits )
        {
            // Passes no mapper, so ref entries here carry no target, ahead or behind counts.
            linkParents( commit, refGraph, pathCache, commitMap, refsWithSigs, currentRef, null );
        }

        final Set<CommitId> tipCommits = new HashSet<>();
        for( final CommitId refCommit : refTipNodes.keySet() )
        {
            final Commit tipCommit = refTipNodes.get( refCommit );
            tipCommits.add( tipCommit.getCommitId() );
        }

        final CommitCollector commitCollector = new CommitCollector();
        final CommitSink commitSink = ( Commit node ) ->
        {
            refFilter.prepare( node );
            commitCollector.consume( node );
        };

        // The working-tree inserter is created only when the start commit is one of the walked
        // label ids. Otherwise it is null and the DeferredAction receives null.
        final Commit startCommit2 = startCommit != null ? refTipNodes.get( startCommit ) : null;
        final WorkingTreeInserter inserter = startCommit2 != null ? new WorkingTreeInserter( Assertions.notNull( startCommit2.getCommitId() ), strategy ) : null;
        final DeferredAction deferredAction = new DeferredAction( inserter, updater, logRef, filterKey != null, startTimerOut );
        if( filterKey != null )
        {
            final FilterKey filterKey2 = filterKey.getKey();
            final Walker walker2 = filterKey.createWalker( ( ( nodeToCopy, refs, noCommit ) -> copyNode( nodeToCopy, refs, noCommit ) ), ( n, token ) -> filterKey.matches( n, ancestry, token ), commitSink );

            // Each node is fed to the filter walker with ids read from its parent nodes. After
            // each node a cloned snapshot is handed to the executor with run id 0.
            for( final Commit commit : commits )
            {
                final List<Commit> parents = commit.getParentNodes();
                final CommitId[] parentIds = new CommitId[parents.size()];
                for( int i = 0; i < parents.size(); i++ )
                {
                    parentIds[i] = parents.get( i ).getCommitId();
                }
                walker2.addNode( commit, parentIds, cancelToken );
                executor.accept( 0, () -> assembleResult( env, commitCollector.getCommits(), roots.getRootRefs(), false, filterKey2, walker2.isDone(), Collections.emptySet(), context, hiddenCommits, true, deferredAction, progress, repoSettings, cancelToken ) );
            }
            // Ids the walker still needs are resolved through nodeMap, reusing existing nodes
            // where possible.
            final Set<RefEntry> refs = walker2.finish( true, id -> getOrCreateNode( id, startCommit, hiddenCommits, nodeMap ) );
            return assembleResult( env, commitCollector.getCommits(), roots.getRootRefs(), true, filterKey2, walker2.isDone(), refs, context, hiddenCommits, false, deferredAction, progress, repoSettings,
                cancelToken );
        }
        else
        {
            // Without a filter, every commit goes through the sink in walk order. The strategy is
            // then remapped to the nodes of the ref tips.
            for( final Commit commit : commits )
            {
                commitSink.consume( commit );
            }
            strategy.remap( refTipNodes );
            return assembleResult( env, commitCollector.getCommits(), roots.getRootRefs(), true, null, true, Collections.emptySet(), context, hiddenCommits, false, deferredAction, progress,
                repoSettings, cancelToken );
        }
    }

    /**
     * Copies a node and re-derives each ref entry's isCommit flag against the copy's own id.
     * Entries that already match are reused. For example, a ref pointing at X that is copied onto
     * node Y is rebuilt with isCommit=false. The rebuilt entry passes null for the last three
     * fields, so its target, ahead and behind values are dropped.
     */
    @NotNull
    private static Commit copyNode( Commit nodeToCopy, List<RefEntry> list, boolean noRevCommit )
    {
        final Commit commit = Commit.copyWith( nodeToCopy, noRevCommit );
        final List<RefEntry> refs = new ArrayList<>();
        for( RefEntry ref : list )
        {
            final boolean isCommit = Objects.equals( nodeToCopy.getCommitId(), ref.getCommitId() );
            if( ref.isCommit() != isCommit )
            {

                ref = new RefEntry( ref.getRef(), ref.getCommitId(), ref.isCurrent(), ref.isRemote(), isCommit, ref.getSigning(), null, null, null );
            }
            refs.add( ref );
        }
        commit.setParents( refs );
        return commit;
    }

    /**
     * Keeps exactly one Commit per id in nodeMap. A new node's last two flags come from membership
     * in hiddenCommits and from equality with startCommit, which may be null.
     */
    @NotNull
    private static Commit getOrCreateNode( @NotNull CommitId commitId,
                                           @Nullable CommitId startCommit,
                                           @NotNull Set<CommitId> hiddenCommits,
                                           @NotNull Map<CommitId, Commit> nodeMap )
    {
        Commit parent = nodeMap.get( commitId );
        if( parent == null )
        {
            parent = Commit.create( commitId, true, PushState.unknown, null, hiddenCommits.contains( commitId ), Objects.equals( startCommit, commitId ) );
            nodeMap.put( commitId, parent );
        }
        return parent;
    }

    /**
     * Turns a list of nodes into a layout. It can first deep-copy the nodes, then verifies them
     * and their order, numbers the external parents, keeps only the ref names, and runs the
     * deferred action to get the working-tree prepender and the updater. The deferred action runs
     * on every call, including the snapshot calls.
     */
    static CommitGraphLayout assembleResult( @NotNull GitEnvironment env,
                                             @NotNull List<Commit> commitNodes,
                                             @NotNull Set<RefName> roots,
                                             boolean isComplete,
                                             @Nullable FilterKey filterKey,
                                             boolean isDone,
                                             Set<RefEntry> refs,
                                             @NotNull LayoutSettings context,
                                             @NotNull Set<CommitId> hiddenCommits,
                                             boolean cloneNodes,
                                             @NotNull DeferredAction deferredAction,
                                             @NotNull LayoutConfig progress,
                                             @Nullable WalkFilter repoSettings,
                                             @NotNull CommitFilter cancelToken )
    {
        // Each source node and each of its parents gets exactly one copy through the map. For
        // example, with A listed before its parent B: B is copied while scanning A's parents, and
        // when B comes up in the list the map returns that copy. Parents missing from the list are
        // copied but not added to the result.
        if( cloneNodes )
        {
            final Map<Commit, Commit> map = new HashMap<>();
            final List<Commit> srcNodes = new ArrayList<>( commitNodes );
            commitNodes = new ArrayList<>();
            final List<Commit> waitList = new ArrayList<>();
            for( final Commit commit : srcNodes )
            {
                Commit copy = map.get( commit );
                if( copy == null )
                {
                    copy = Commit.copy( commit );
                    map.put( commit, copy );
                    waitList.add( commit );
                }
                commitNodes.add( copy );

                for( final Commit parent : (List<Commit>)commit.getParentNodes() )
                {
                    if( map.get( parent ) == null )
                    {
                        final Commit copy2 = Commit.copy( parent );
                        map.put( parent, copy2 );
                        waitList.add( parent );
                    }
                }
            }

            // Links are copied only after every copy exists, so copyState can translate every
            // reference through the map.
            for( final Commit commitToClone : waitList )
            {
                final Commit clone = Assertions.notNull( map.get( commitToClone ) );
                Commit.copyState( commitToClone, clone, map );
            }
        }

        NodeChecks.verify( commitNodes );
        assignDescendingIndices( commitNodes );
        CommitGraphLayout.validateCommitOrder( commitNodes );

        // Only the ref names survive into the layout. Duplicate names collapse into one.
        final Set<RefName> refs2 = new HashSet<>();
        for( final RefEntry r : refs )
        {
            refs2.add( r.getRef() );
        }

        final Pair<WorkingTreePrepender, LogUpdater> updaters = deferredAction.execute( cancelToken );
        return new CommitGraphLayout( env, commitNodes, roots, isComplete, filterKey, isDone, refs2, context, updaters.getFirst(), updaters.getSecond(), progress, hiddenCommits, repoSettings );
    }

    /**
     * Gives every external parent a sequence below the lowest sequence of the listed nodes, in the
     * order the parents are first met. For example, listed sequences 5, 7 and 9 with two external
     * parents give those parents 4 and 3. For an empty list, nothing is assigned.
     */
    private static void assignDescendingIndices( List<Commit> nodes )
    {
        long minSequence = Long.MAX_VALUE;
        List<Commit> incompleteNodes = new ArrayList<>();
        for( final Commit node : nodes )
        {
            minSequence = Math.min( minSequence, node.getSequence() );
            for( final Commit parent : (List<Commit>)node.getParentNodes() )
            {
                if( parent.isExternal() )
                {
                    if( !incompleteNodes.contains( parent ) )
                    {
                        incompleteNodes.add( parent );
                    }
                }
            }
        }

        //minSequence contains the lowest value
        //order nodes[] descending from minSequence-1 , -2, ...
        minSequence--;

        Set<Commit> processed = new HashSet<>();
        for( final Commit incompleteNode : incompleteNodes )
        {
            if( processed.add( incompleteNode ) )
            {
                incompleteNode.setSequence( minSequence-- );
            }
        }
    }

    /**
     * Builds the ref entries of one commit from the ref names that graph maps to its id, sorted by
     * RefOrder. A node without an id, or without refs, gets an empty list. Every non-detached ref
     * must be present in commitMap, or the notNull assertion fails. graph.get must return a set
     * rather than null.
     */
    static void linkParents( Commit commit,
                             @NotNull PathCache graph,
                             @NotNull PathCache refGraph,
                             @NotNull Map<RefName, CommitId> commitMap,
                             @NotNull Map<RefName, RefSignature> refsWithSigs,
                             @Nullable RefName currentRef,
                             @Nullable CommitMapper mapper )
    {
        final CommitId id = commit.getCommitId();
        if( id == null )
        {
            commit.setParents( Collections.emptyList() );
            return;
        }
        final Set<RefName> refs = graph.get( id );
        if( refs.size() <= 0 )
        {
            commit.setParents( Collections.emptyList() );
            return;
        }
        final Set<RefName> headAt = refGraph.get( id );

        final List<RefEntry> sgRefs = new ArrayList<>();
        RefName headRef = null;
        boolean hasCurrent = false;
        final List<RefName> sorted = ListUtil.sorted( refs, RefOrder.INSTANCE );
        for( final RefName ref : sorted )
        {
            // A detached ref is set aside, not listed. If several are present, the last one in
            // sorted order is kept.
            if( ref.isDetached() )
            {
                headRef = ref;
                continue;
            }

            final CommitId commitId = Assertions.notNull( commitMap.get( ref ) );
            final boolean commitInfo = Objects.equals( commitId, commit.getCommitId() );
            final boolean isCurrent = Objects.equals( currentRef, ref );
            hasCurrent |= isCurrent;
            sgRefs.add( newCommitInfo( ref, commitId, isCurrent, RefName.isRemote( ref ), commitInfo, RefSignature.isSigned( refsWithSigs.get( ref ) ), mapper ) );
        }
        // The detached ref is added, marked as current, only when no named ref was current. Its
        // isCommit flag comes from whether refGraph lists it at this id.
        if( headRef != null && !hasCurrent )
        {
            sgRefs.add( newCommitInfo( headRef, Assertions.notNull( commitMap.get( headRef ) ), true, false, headAt.contains( headRef ), false, mapper ) );
        }

        commit.setParents( sgRefs );
    }

    /**
     * Follows first parents from the start commit and stamps each node with a status that only
     * gets worse along the way. It begins as OK and becomes MERGE_COMMIT_OR_BELOW at the first
     * merge while still OK. It becomes NOT_GIT_FLOW_BRANCH at any commit outside the upstream
     * range, and after that a merge no longer changes it. All other nodes with an id that are
     * still unmarked become NOT_MAIN_LINE.
     */
    private static void markPathStatus( @NotNull List<Commit> commits,
                                        @Nullable CommitId startCommit,
                                        @Nullable RefName currentRef,
                                        @Nullable GitFlowConfig gitFlowConfig,
                                        @NotNull CommitMapper commitNet )
    {
        // Without a start commit, no node is marked at all.
        if( startCommit == null )
        {
            return;
        }
        Commit baseCommit = null;
        for( final Commit commit : commits )
        {
            // The last node with the start commit's id wins. If none matches, the first-parent
            // loop does not run and every node with an id ends up NOT_MAIN_LINE.
            if( Objects.equals( startCommit, commit.getCommitId() ) )
            {
                baseCommit = commit;
            }
        }
        final RefName mergeRef = UpstreamResolver.resolve( currentRef, commitNet, gitFlowConfig );
        final CommitId targetCommit1 = mergeRef != null ? commitNet.findKey( mergeRef ) : null;
        final Set<CommitId> reachable;
        // When no upstream ref or commit can be resolved, reachable stays null and only the merge
        // rule applies.
        if( targetCommit1 != null )
        {
            // collect the commits between the start commit and the upstream commit
            final AncestorWalk reachabilityWalk = new AncestorWalk( commitNet );
            reachabilityWalk.setStart( startCommit );
            reachabilityWalk.setEnd( targetCommit1 );
            final List<CommitId> reachableCommits = new ArrayList<>();
            reachabilityWalk.collect( reachableCommits, null, null, false );
            reachable = new HashSet<>( reachableCommits );
        }
        else
        {
            reachable = null;
        }
        ModificationStatus visibility = ModificationStatus.OK;
        Commit commit = baseCommit;
        while( commit != null )
        {
            int parentCount = commit.getParentCount();
            final CommitId commitId = commit.getCommitId();

            if( reachable != null && commitId != null && !reachable.contains( commitId ) )
            {
                visibility = ModificationStatus.NOT_GIT_FLOW_BRANCH;
            }
            else if( parentCount >= 2 && visibility == ModificationStatus.OK )
            {
                visibility = ModificationStatus.MERGE_COMMIT_OR_BELOW;
            }
            commit.setVisibility( visibility );
            // get first parent, irrespective of pending parents
            final List<Commit> parents = commit.getParentNodes();
            // Stops when the node has no parents or none are linked.
            commit = parentCount >= 1 && parents.size() >= 1 ? parents.get( 0 ) : null;
        }

        // all commits not marked yet are off the main line
        for( final Commit c : commits )
        {
            if( c.getCommitId() != null && c.getVisibility() == null )
            {
                c.setVisibility( ModificationStatus.NOT_MAIN_LINE );
            }
        }
    }

    /**
     * Builds one ref entry, taking target, ahead and behind from the commit net when a mapper is
     * given. Zero counts are stored as null: ahead 0 and behind 3 become null and 3. Refs that
     * cannot be signed get a null signature kind. Otherwise the kind is signed or plain, depending
     * on withSigs.
     */
    @NotNull
    private static RefEntry newCommitInfo( RefName ref,
                                           CommitId commitId,
                                           boolean isCurrentOrHeadAt,
                                           boolean isRemote,
                                           boolean isCommit,
                                           boolean withSigs,
                                           @Nullable CommitMapper commitNet )
    {
        final RefInfo refInfo = commitNet != null ? commitNet.findEdge( ref ) : null;
        final RefName target = refInfo != null ? refInfo.getTarget() : null;
        Integer ahead = refInfo != null ? refInfo.getAhead() : null;
        if( ahead != null && ahead == 0 )
        {
            ahead = null;
        }
        Integer behind = refInfo != null ? refInfo.getBehind() : null;
        if( behind != null && behind == 0 )
        {
            behind = null;
        }
        return new RefEntry( ref, commitId, isCurrentOrHeadAt, isRemote, isCommit, ref.isSignable() ? (withSigs ? SignatureKind.signed : SignatureKind.plain) : null, target, ahead, behind );
    }

    private static void verifyFlags( @NotNull CommitGraphLayout layout )
    {
        // at most one commit may be flagged
        boolean seenComplete = false;
        for( final Commit commit : layout.getCommitList() )
        {
            if( commit.isComplete() )
            {
                Assertions.assertTrue( !seenComplete );
                seenComplete = true;
            }
        }
    }

    /**
     * Adds parent through addPendingChild unless it is already among the commit's parent nodes, or
     * the search below finds that parent already reaches commit.
     */
    static void addParentUnlessCyclic( Commit commit, Commit parent, Set<Commit> allowedNodes )
    {
        if( commit.getParentNodes().contains( parent ) )
        {
            return;
        }

        // does parent reach commit? In that case, including parent as commit parent creates a cycle.
        if( reaches( parent, commit, allowedNodes ) )
        {
            return;
        }
        commit.addPendingChild( parent );
    }

    /**
     * Breadth-first search from source over parent nodes and pending children. Only nodes inside
     * set are expanded. The target is matched before the set check, so it is found even when it
     * lies outside set. The done set stops nodes from being visited twice when paths merge.
     */
    private static boolean reaches( Commit source, Commit target, Set<Commit> set )
    {
        final List<Commit> queue = new LinkedList<>();
        queue.add( source );
        final Set<Commit> done = new HashSet<>();
        while( queue.size() > 0 )
        {
            final Commit current = queue.remove( 0 );
            if( done.add( current ) )
            {
                if( current == target )
                {
                    return true;
                }
                if( !set.contains( current ) )
                {
                    continue;
                }
                queue.addAll( current.getParentNodes() );
                final List<Commit> pending = current.getPendingChildren();
                if( pending != null )
                {
                    queue.addAll( pending );
                }
            }
        }
        return false;
    }

    /**
     * Maps the property value to a decision. Only "auto" and unknown values look at commitCount,
     * returning true below 100000.
     */
    private static boolean shouldCacheCommits( int commitCount )
    {
        final String s = filterCommitCacheProp.get();
        if( "always".equals( s ) )
        {
            return true;
        }
        if( "never".equals( s ) )
        {
            return false;
        }
        if( !"auto".equals( s ) )
        {
            logger.warn( "Invalid value '" + s + "' for property 'log.graph.filterCommitCache'." );
        }
        return commitCount < 100000;
    }

}

/*
 * Computes per-line blame of one file, starting at a target commit and walking back through its
 * history. The static create checks and case-corrects the requested path and builds or extends a
 * BlameCache. generate walks the file's log into one BlameNode per commit, links each node to its
 * parents, and works through a first-in-first-out queue of BlameTasks. Each task follows primary
 * parents until it meets a node claimed by an earlier task, queues a task for each merge's other
 * parents, and diffs its chain oldest-first into a shared BlameTable. Nodes whose parents have all
 * completed are sealed, and merges then take over blame from their non-primary parents.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBaseInt;
import com.miratra.q.core.prop.QPropDescI;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameGenerator
{
	static private final Logger2 log = LogFactory.getLogger( "deepgit.annotate.generator" );

	static public final ParentMode primaryParentMode = ParentMode.UNCHANGED_AND_PRIMARY_PARENT;

	/**
	 * Default for additionTolerance when a constructor is called without one; declared with a
	 * default of 1 and as not needing a restart, and read once per BlameGenerator.
	 */
	static public final PropDescBaseInt additionToleranceProp = new @QPropDescI( key = "investigate.additionTolerance", def = 1, needsRestart = false,
		desc = "For the blame, in case of an addition, DeepGit will investigate the specified number of grand parent " +
		"commits to understand whether the file might have been removed immediately before and in this case continue " +
		"the blame (instead of considering the file as actually added and finish the blame)." ) PropDescBaseInt() {};

	private final BlameCache cache;
	private final boolean followRenames;
	private final ParentMode parentMode;
	private final boolean trackCopies;
	private final int additionTolerance;
	/**
	 * Not final: it is set through setSkipEmptyLines after construction and handed to every
	 * FileDiffer that generate creates.
	 */
	private boolean skipEmptyLines;
	private final Charset charset;
	private final boolean assertionsEnabled;
    final CommitId commitId;

	// newest commit first
	static private final Comparator commitOrder = ( Comparator<BlameNode> )
		( o1, o2 ) -> -VersionCompare.compare( o1.logEntry.commitTime(), o2.logEntry.commitTime() );

	/**
	Returns the file type of the path at the given commit (at HEAD if no commit is given),
	or null if no HEAD commit can be resolved.
	*/

	@Nullable
	static private FileType lookupPathState( @NotNull RefCommits refCommits, @NotNull RepoPath path, @Nullable CommitId commitId )
		throws GitException
	{
		// Without an explicit commit, the head id known to refCommits is tried, then HEAD is
		// resolved; only if both fail does the method return null, which create then rejects as
		// not being a file.
		if ( commitId == null )
		{
			commitId = refCommits.headCommitId();
			if ( commitId == null )
			{

				commitId = RefCommits.resolveHead( refCommits );
				if ( commitId == null )
					return null;
			}
		}

		return new JGitFiles( refCommits ).getFileType( path, TreeRef.ofCommit( commitId ) );
	}

	@Nullable
	static private FileVersion toEntry( @Nullable BlameNode pv )
	{
		if ( pv == null )
			return null;
		// Only the first change of the log entry is used: the path comes from the node itself, the
		// type and blob from that change. A null node gives null, which computeBlame receives as
		// the previous version of a chain's oldest node when there is no join node.
		final FileChange change = pv.logEntry.changes()[ 0 ];
		return new FileVersion( pv.commitPath, change.fileType(), change.blobId() );
	}

	static private RepoPath correctPathCase( RepoPath path, CommitId commitId, RefCommits refCommits )
		throws IOException, GitException
	{
		// On case-sensitive platforms the path is returned as given. Otherwise the path is looked
		// up in the commit's tree and the spelling the tree walk reports replaces the requested
		// one; if nothing is found or the spelling already matches, the original path is kept.
		if ( !Platform.isCaseInsensitive() )
			return path;

		final RevCommit revCommit = refCommits.revWalk().parseCommit( CommitIdConverter.toObjectId( commitId ) );
		TreeWalk treeWalk = RefCommits.treeWalkFor( refCommits, path, true, revCommit.getTree() );
		if ( treeWalk == null )
			return path;
		final String pathString = treeWalk.getPathString();
		if ( Objects.equals( path.getPath(), pathString ) )
			return path;
		log.debug( "Correcting path case to '" + pathString + "'" );
		return RepoPath.of( pathString );
	}

	@SneakyThrows
	static public BlameStart create( @NotNull ClientRequest clientRequest, @NotNull CommitPath commitPath,
		@Nullable BlameStart blameStart, @NotNull RefCommits refCommits )
	{
		try
		{
			RepoPath path = commitPath.path();
			log.info( "Blame initialization for [" + clientRequest + "] " + path );

			if ( path.isRoot() )
				throw new GitException( "Can't blame repository root." );

			CommitId commitId = commitPath.commitId();
			// Case is corrected before the type lookup so that the lookup, the returned CommitPath
			// and the cache all use the spelling stored in the repository.
			path = correctPathCase( path, commitId, refCommits );

			FileType fileType = lookupPathState( refCommits, path, commitId );

			if ( fileType != FileType.FILE )
				throw new GitException( path + " is no file at commit " + commitId );

			CommitPath correctedPath = new CommitPath( commitId, path );

			if ( refCommits.revWalk().parseCommit( CommitIdConverter.toObjectId( commitId ) ) == null )
				throw new GitException( "HEAD commit not found" );

			BlameCache cache;
			if ( blameStart != null )
				cache = BlameCache.extend( blameStart.cache(), blameStart.target(), clientRequest, correctedPath );
			else
				cache = BlameCache.create( clientRequest, correctedPath );

			return new BlameStart( cache, correctedPath );
		}
		catch ( IOException e )
		{
			throw new GitException( e );
		}
	}

	public BlameGenerator( @NotNull BlameCache cache,
		@NotNull CommitId commitId, boolean followRenames, ParentMode parentMode, boolean trackCopies,
		@NotNull Charset charset )
	{
		this( cache, commitId, followRenames, parentMode, trackCopies, charset, additionToleranceProp.getValue() );
	}

	public BlameGenerator( @NotNull BlameCache cache,
		@NotNull CommitId commitId, boolean followRenames, ParentMode parentMode, boolean trackCopies,
		@NotNull Charset charset, int additionTolerance )
	{
		this.cache = cache;
		this.commitId = commitId;
		this.followRenames = followRenames;
		this.parentMode = parentMode;
		this.trackCopies = trackCopies;
		this.additionTolerance = additionTolerance;
		this.charset = charset;
		// A setting named assertions overrides the default, which is on when build assertions are
		// on or in a non-release testing build; when on, generate checks store consistency and
		// validates the table strictly.
		this.assertionsEnabled =
			Defaults.getBoolean( "assertions", BuildFlags.isAssertionsOn() ||
				!BuildFlags.isRelease() && BuildFlags.isTesting() );
	}

	/**
	 * Whether blank lines are left out when the lines of two versions are matched.
	 */
	public void setSkipEmptyLines( boolean skipEmptyLines )
	{
		this.skipEmptyLines = skipEmptyLines;
	}

	public void blame( @NotNull SessionMonitor sessionMonitor, @NotNull BlameInput blameInput, @NotNull CommitFilter filter )
		throws GitException
	{
		sessionMonitor.status( "initializing" );

		// The session is closed by try-with-resources once generate returns or throws; progress
		// reaches the monitor through a BlameReporter bound to this generator, the store and the
		// session.
		try ( BlameSession session = new BlameSession( cache.clientRequest(), blameInput ) )
		{
			SessionContext context = session.context();
			final RefCommits refCommits = context.refCommits();
			WorkingTreeStore workingTreeStore = StoreFactory.getInstance().getStore( refCommits.repository().getDirectory().toPath() );
			sessionMonitor.opened( context );
			final BlameProgress progress = new BlameReporter( this, sessionMonitor, workingTreeStore, session );
			generate( refCommits, workingTreeStore, progress, filter );
		}
	}

	@SneakyThrows
	public void generate( @NotNull RefCommits refCommits, WorkingTreeStore workingTreeStore,
		final @NotNull BlameProgress progress, @NotNull CommitFilter filter )
	{
		final long startTime = System.currentTimeMillis();
		log.info( "Blame generation started for " + cache );

		int progressStep = 0;
		int numSteps = 0;

		// Holds (child commit, parent commit) pairs so that each merge edge queues at most one
		// task.
		final Set visitedLinks = new HashSet();

		final FileLineReader lineReader = new FileLineReader( trackCopies );
		CommitPath targetCommitPath = cache.target();

		progress.status( "updating cache" );
		// The store is brought up to date for the target commit before LogWalkRunner, which is
		// built on this store, walks the log.
		workingTreeStore.update(
			Collections.singleton( targetCommitPath.commitId() ),
			() -> refCommits, NetListener.NONE );

		if ( assertionsEnabled )
		{
			progress.status( "asserting cache consistency" );
			workingTreeStore.checkConsistency();
		}

		progress.status( "building log" );

		final long logStartTime = System.currentTimeMillis();

		LogWalkRunner logWalkRunner = new LogWalkRunner( workingTreeStore );

		// Exactly one node per commit is kept here; findMergeBase compares nodes by identity and
		// relies on this.
		Map<CommitId, BlameNode> commitNodes = new HashMap<>();
		HashMap<CommitId, LogEntry> logEntries = new HashMap<>();
		final List<BlameNode> rootNodes = new LinkedList<>();

		// A one-element array lets the log callback create the table lazily and hand it back out
		// of the lambda.
		final BlameTable[] blameTables = new BlameTable[ 1 ];
		final List<BlameTask> blameList = new ArrayList<>();

		logWalkRunner.walkLog( Collections.singletonList( targetCommitPath ), followRenames, true,
			additionTolerance, parentMode, refCommits,
			logEntry -> {
				CommitPath commitPath = CommitPathResolver.pathOf( logEntry );
				BlameNode blameNode = new BlameNode( commitPath, logEntry );
				commitNodes.put( logEntry.commitId(), blameNode );
				logEntries.put( logEntry.commitId(), logEntry );
				rootNodes.add( blameNode );

				if ( blameTables[ 0 ] == null ) // the first log entry creates the blame table
				{
					CommitPath rootPath = new CommitPath( logEntry.commitId(), logEntry.changes()[ 0 ].path() );
					BlameTask rootTask = new BlameTask( rootPath, null );
					BlameStart blameStart = new BlameStart( cache, rootPath );
					BlameTable blameTable = new BlameTable( followRenames, trackCopies, charset, blameStart );
					try
					{
						// UpdateException is checked and the callback cannot declare it, so it is
						// rethrown unchecked as CommandAbortedException.
						progress.phase( blameTable, BlamePhase.mainBuilding, 0, 0, logEntries );
					}
					catch ( UpdateException e )
					{
						throw new CommandAbortedException( e );
					}
					blameTables[ 0 ] = blameTable;
					blameList.add( rootTask );
				}
				return true;
			}, new CommitFilterAdapter( filter ) );

		log.info( "Blame generation subtree log took " + ( System.currentTimeMillis() - logStartTime ) + "ms" );

		BlameTable blameTable = blameTables[ 0 ];
		// An empty log leaves no table, so there is nothing to blame.
		if ( blameTable == null )
			throw new GitException( "Log for " + targetCommitPath + " could not be determined (no entries)" );

		// numSteps counts the root task; each queued merge-parent task adds one more, so progress
		// shows tasks done out of tasks known so far.
		numSteps++;

		// takeCompleted only removes a leading run of ready nodes, so after this reversal a node
		// further along waits until every node before it has been sealed.
		Collections.reverse( rootNodes );

		progress.phase( blameTable, BlamePhase.mainFinished, progressStep, numSteps, logEntries );

		// Parents outside the walked log are dropped by link's null check, and each node's parents
		// list keeps the order of logEntry.parents(), so index 0 is the primary parent.
		for ( CommitId commitId : commitNodes.keySet() )
		{
			BlameNode blameNode = commitNodes.get( commitId );

			CommitId[] parentIds = blameNode.logEntry.parents();

			for ( CommitId parentId : parentIds )
			{
				BlameNode parent = commitNodes.get( parentId );
				Assertions.check( parent == null || blameNode.logEntry.commitTime() > parent.logEntry.commitTime() );
				link( blameNode, parent );
			}
		}

		try
		{
			ObjectReader reader = refCommits.objectReader();
			final TreeWalk treeWalk = new TreeWalk( reader );
			treeWalk.setRecursive( true );

			while ( blameList.size() > 0 )
			{
				// All changes to the table for one task happen while holding the table's monitor;
				// progress.phase is called only after it is released.
				synchronized ( blameTable )
				{
					final BlameTask task = blameList.remove( 0 );

					progress.status( "processing blame root " + progressStep + "/" + numSteps );

					// follow the primary parents until a node already assigned to another task is reached
					BlameNode node = commitNodes.get( task.commitPath.commitId() );
					// The chain is collected newest first and ends either at a commit whose
					// primary parent is not in the log, or at a node owned by an earlier task,
					// which becomes the join node and is not added. A start node that is already
					// owned leaves the chain empty.
					while ( node != null )
					{
						LogEntry logEntry = node.logEntry;
						CommitId commitId = CommitIdConverter.toCommitId( logEntry.objectId() );
						RepoPath path = logEntry.changes()[ 0 ].path();
						CommitPath commitPath
							= new CommitPath( commitId, path );
						// rootPath is the task's first visited version and is set only once.
						if ( task.rootPath == null )
							task.rootPath = commitPath;
						if ( node.task != null )
						{
							task.joinNode = node;
							Assertions.check( blameTable.find( commitPath ) != null );
							// a joined file path should already have a blame entry
							break;
						}

						// Claiming the node here is what stops later tasks at it and makes it
						// their join node.
						task.chain.add( node );

						node.task = task;

						Assertions.check( blameTable.find( commitPath ) == null );
						// unknown file nodes should not have a blame entry
						Assertions.check( node.state == null );
						// node should not be assigned yet

						node.state = NodeState.processed;

						final CommitId[] parentIds = logEntry.parents();

						// determine second parent blames
						for ( int i = 1; i < parentIds.length; i++ )
						{
							final CommitId parentCommitId = parentIds[ i ];
							BlameNode parent = commitNodes.get( parentCommitId );

							if ( parent == null )
								continue;

							Assertions.check( logEntry.commitTime() > parent.logEntry.commitTime() );

							// Example: for a merge M with parents A and B, the walk continues to A
							// while a task starting at B with fromNode M is appended to the end of
							// the queue.
							if ( visitedLinks.add( new Pair2<>( commitId, parent.commitPath.commitId() ) ) )
							{
								final BlameTask parentTask = new BlameTask( parent.commitPath, node );
								blameList.add( parentTask ); // append downstream nodes to the end of the list
								numSteps++;
							}
						}

						node = ( parentIds.length > 0 ) ? commitNodes.get( parentIds[ 0 ] ) : null;

						// Cancellation is checked after every node, so a long chain can be aborted
						// in the middle of a task.
						UpdateException.checkCancelled( filter );
					}

					// reverse chain to be primary parent ordered
					final List<BlameNode> chain = task.chain;
					if ( chain.size() >= 1 )
					{
						// Example: a chain walked as C3, C2, C1 with join node J becomes C1, C2,
						// C3 and is diffed J to C1 with the flag true, then C1 to C2 and C2 to C3;
						// without a join node, C1 is diffed against null instead.
						Collections.reverse( chain );

						final FileDiffer diffHelper = new FileDiffer( blameTable, refCommits, lineReader );
						diffHelper.setSkipEmptyLines( skipEmptyLines );
						BlameNode pv = null;
						if ( task.joinNode != null )
						{
							BlameNode blameNode = chain.remove( 0 );
							diffHelper.computeBlame( toEntry( task.joinNode ), toEntry( blameNode ), true );
							pv = blameNode;
						}
						for ( BlameNode blameNode : chain )
						{
							diffHelper.computeBlame( toEntry( pv ), toEntry( blameNode ), false );
							pv = blameNode;
						}
					}

					// Only merge-parent tasks have a fromNode; their starting version's lines are
					// linked with those of the merge child that queued them.
					if ( task.fromNode != null && task.rootPath != null )
					{
						blameTable.linkLines( blameTable.linesFor( task.rootPath ), blameTable.linesFor( task.fromNode.commitPath ) );
					}

					// A node is sealed only once all of its parents are completed, so a merge
					// copies blame from non-primary parents (index 1 and up) whose own blame is
					// already final.
					for ( final BlameNode rootNode : ( List<BlameNode> ) takeCompleted( rootNodes ) )
					{
						blameTable.linesFor( rootNode.commitPath ).seal();
						for ( int i = 1; i < rootNode.parents.size(); i++ )
							propagateBlame( rootNode, ( BlameNode ) rootNode.parents.get( i ), blameTable );
					}
				}
				progress.phase( blameTable, BlamePhase.mergesBuilding, progressStep++, numSteps, logEntries );
			}
		}
		catch ( IOException e )
		{
			throw new GitException( e );
		}

		synchronized ( blameTable )
		{
			blameTable.validate( assertionsEnabled );
		}

		final long finishTime = System.currentTimeMillis();
		log.info( "Blame generation completed for " + cache + " in " + ( finishTime - startTime ) + "ms" );

		// Every node must have been sealed by the time the queue is empty.
		Assertions.check( rootNodes.isEmpty() );

		progress.phase( blameTable, BlamePhase.mergesFinished, progressStep, numSteps, logEntries );
	}

	/**
	Removes and returns the leading nodes which are processed and whose parents are all completed.
	*/
	static private List takeCompleted( List nodes )
	{
		// Scanning stops at the first node that is not ready, even if later ones are. A node with
		// no parents in the log is ready as soon as it is processed, and an empty list yields an
		// empty result.
		List completed = new ArrayList();

		for ( Iterator it = nodes.iterator(); it.hasNext(); )
		{
			BlameNode node = ( BlameNode ) it.next();

			if ( node.state == NodeState.processed && allParentsCompleted( node ) )
			{
				node.state = NodeState.completed;
				completed.add( node );
				it.remove();
			}
			else
				break;
		}

		return completed;
	}

	static private boolean allParentsCompleted( BlameNode node )
	{
		// A node without parents counts as completed; &= checks every parent without stopping
		// early, which gives the same result.
		boolean allCompleted = true;
		for ( BlameNode parent : ( List<BlameNode> ) node.parents )
			allCompleted &= parent.state == NodeState.completed;
		return allCompleted;
	}

	/**
	Given that rootNode is blamed, takes over the blame of the given mergeParent for those lines of rootNode
	which are still owned by rootNode and were taken over from mergeParent.

	@param rootNode Node that completed its blaming.
	@param mergeParent Non-primary parent of <em>rootNode</em> for which the blame is propagated.
	@param blameTable The blame table to compute the blame in.
	@throws IOException in case the lines in the commit cannot be accessed
	*/

	private static void propagateBlame( @NotNull BlameNode rootNode, @NotNull BlameNode mergeParent, @NotNull BlameTable blameTable )
		throws IOException
	{
		// The merge base is searched between the primary parent and the given merge parent; when
		// none is found, the diff gets null as its base.
		final BlameNode mergeBase = findMergeBase( rootNode.parents.size() > 0 ? ( BlameNode ) rootNode.parents.get( 0 ) : rootNode.task.joinNode, mergeParent );

		CommitPath childCurPath = rootNode.commitPath;
		CommitPath parentCurPath = mergeParent.commitPath;
		CommitPath baseCurPath = ( mergeBase != null ) ? mergeBase.commitPath : null;

		CommitId childCurId = childCurPath.commitId();
		RepoPath childPath = childCurPath.path();
		CommitId parentCurId = parentCurPath.commitId();
		RepoPath parentPath = parentCurPath.path();
		final CommitId baseCurId = baseCurPath != null ? baseCurPath.commitId() : null;
		final RepoPath basePath = baseCurPath != null ? baseCurPath.path() : null;

		BlameVersion childLines = blameTable.linesFor( new CommitPath( childCurId, childPath ) );
		BlameVersion parentLines = blameTable.linesFor( new CommitPath( parentCurId, parentPath ) );
		LineDiff diff = LineDiff.diff( childLines, parentLines,
			( baseCurId != null ) ? blameTable.linesFor( new CommitPath( baseCurId, basePath ) ) : null );

		// A null diff leaves the child's blame as it is.
		if ( diff == null )
			return;

		for ( int toLine = 0; toLine < childLines.size(); ++toLine )
		{
			final BlameLine curEntry = childLines.lineAt( toLine );
			final BlameVersion owner = curEntry.owner();

			if ( owner != null && Objects.equals( owner.key(), rootNode.commitPath ) )
			{
				final Integer fromLine = diff.mapLine( toLine );
				if ( fromLine != null ) // line was copied from parent revision
				{
					final BlameLine lineEntry = Assertions.notNull( parentLines.lineAt( fromLine.intValue() ) );
					curEntry.assign( lineEntry.origin(),
						lineEntry.sourceRevision(), lineEntry.sourceLine(), lineEntry.sourceLength(),
						lineEntry.sourceText(), lineEntry.sourceFlags() );
				}
			}
		}
	}

	@Nullable
	static private BlameNode findMergeBase( BlameNode first, BlameNode second )
	{
		// Two frontiers are kept newest first, and each step advances the one whose head is newer
		// (the second one on equal times), replacing that head by its unvisited parents. Example:
		// A (time 5) and B (time 7) share parent C (time 3); B is advanced first, giving C, then
		// A, giving C, and with both heads now C, C is returned. The result is null when either
		// frontier runs out within the log.
		List<BlameNode> l1 = new ArrayList<>();
		l1.add( first );
		List<BlameNode> l2 = new ArrayList<>();
		l2.add( second );

		Set<BlameNode> visited1 = new HashSet<>(), visited2 = new HashSet<>();

		while ( l1.size() > 0 && l2.size() > 0 )
		{
			BlameNode commitNode1 = l1.get( 0 ), commitNode2 = l2.get( 0 );

			if ( commitNode1 == commitNode2 ) // assuming commit nodes are canonicalized
				return commitNode1;

			if ( commitNode1.logEntry.commitTime() > commitNode2.logEntry.commitTime() )
			{
				l1.remove( 0 );
				enqueueParents( l1, commitNode1.parents, visited1 );
			}
			else
			{
				l2.remove( 0 );
				enqueueParents( l2, commitNode2.parents, visited2 );
			}
		}

		log.debug( "No merge base found between " + first + " and " + second );
		return null;
	}

	static private void enqueueParents( List dst, List src, Set commitNodes )
	{
		// Each side's visited set keeps a parent from being queued twice, and insertSorted with
		// commitOrder keeps the frontier newest first.
		for ( BlameNode parent : ( List<BlameNode> ) src )
			if ( commitNodes.add( parent ) )
				ListUtil.insertSorted( dst, parent, commitOrder, false );
	}

	static private void link( @Nullable BlameNode child, @Nullable BlameNode parent )
	{
		// Nulls are ignored, which drops edges to parents outside the log; the assertions reject
		// adding the same edge twice, and each edge is recorded on both nodes.
		if ( child == null || parent == null )
			return;

		Assertions.check( !child.parents.contains( parent ) );
		child.parents.add( parent );
		Assertions.check( !parent.children.contains( child ) );
		parent.children.add( child );
	}
}

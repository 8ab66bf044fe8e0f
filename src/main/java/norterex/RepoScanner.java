/*
 * Scans the status of one repository subtree (ranges) and fills its node tree. scan gets or
 * creates the tree node and reads the index through findIndexSnapshot, which also attaches a
 * ScannedRepo root to that node. It then runs a StatusScanner on the given scan ranges and feeds
 * the results through a NodeFactory into the tree. resultCache, scannedRepos and indexCache come
 * from the caller and are updated on each scan. isIncomplete reports the outcome of the last
 * completed scan. Aborted commands surface as ScanAbortedException, and other Git failures as
 * ScanException.
 */
package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepoScanner {
	private static final Logger2 log = LogFactory.getLogger("norterex.model.scanner");
	private final Path repoPath;
	private final GitExecutorProvider contextSupplier;
	private final ScanOptions scanOptions;
	private final ProgressMonitor3 progress;
	private final RepoPath ranges;
	/**
	 * Shared with the caller; ranges is added only when the scan found index entries.
	 */
	private final Set scannedRepos;
	private final RepositoryValidator scanScope;
	private final RefreshProblemListener indexCache;
	/**
	 * Keyed by ranges: the previous status result is handed to the next scan of the same ranges
	 * and replaced after each scan that reaches the end.
	 */
	private final Map resultCache;
	private final LocalRepository repository;
	private final boolean cacheEnabled;
	private final int maxDepth;
	private final FS fs;
	private final ScanListener listener;
	/**
	 * Assigned only at the end of a full scan; an early return or exception leaves the earlier
	 * value, false at first.
	 */
	private boolean incomplete;

	public RepoScanner(Path repoPath, RepoPath ranges, @NotNull GitExecutorProvider context, @NotNull ScanOptions scanOptions, @NotNull ProgressMonitor3 progress, @NotNull Set scannedRepos, @NotNull RepositoryValidator scanScope, @NotNull RefreshProblemListener indexCache, @NotNull Map resultCache, LocalRepository repository, boolean cacheEnabled, int maxDepth, FS fs, ScanListener listener) {
		this.repoPath = repoPath;
		this.contextSupplier = context;
		this.scanOptions = scanOptions;
		this.progress = progress;
		this.ranges = ranges;
		this.scannedRepos = scannedRepos;
		this.scanScope = scanScope;
		this.indexCache = indexCache;
		this.resultCache = resultCache;
		this.repository = repository;
		this.cacheEnabled = cacheEnabled;
		this.maxDepth = maxDepth;
		this.fs = fs;
		this.listener = listener;
	}

	@Nullable
	public ScanRecord scan(StatusSource scanRangesBefore, TreeFactory treeFactory, boolean checkedOut, RepoConfig repo) throws ScanException {
		try {
			// Works on a new StatusSource holding the caller's ranges, so scanRangesBefore remains
			// available as the raw input shown by ScanRangesDetails.
			StatusSource scanRanges = new StatusSource();
			scanRanges.setRanges(scanRangesBefore.getRanges());
			TreeNode<RepoNode,RepoValue> scanNode = this.repository.getOrCreateNode(this.ranges, this.maxDepth, this.fs);
			long t0 = Clock.now();
			FileOps exe = this.contextSupplier.getGitExecutable();
			IndexSnapshot2 indexSnapshot = this.findIndexSnapshot(this.repoPath, this.ranges, scanNode.getRepoNode(), repo, exe);
			long indexTime = Clock.now() - t0;
			// No usable index: the tree is still walked so every node gets a default value, and an
			// empty ScanRecord is returned rather than null.
			if (indexSnapshot == null) {
				RepoScanner.traverse(scanNode, this.maxDepth);
				return new ScanRecord();
			}
			StatusScanner.refreshLfsStates(repo, exe);
			StatusOptions options = new StatusOptions(repo, exe, new MatchConfig(true, this.scanOptions.isStrictMatching()));
			// Result of the previous scan of the same ranges; null on the first scan.
			IndexSnapshot snapshot = (IndexSnapshot) this.resultCache.get(this.ranges);
			Pair2 scannerPair = RefreshProblemChecker.scanRange(repo, indexSnapshot, scanRanges, options, this.progress, snapshot, this.cacheEnabled);
			StatusScanner scanner = (StatusScanner) scannerPair.getFirst();
			StatusSource scanRangesAfter = (StatusSource) scannerPair.getSecond();
			ChangeChecker index = scanner.getPathMatcher();
			ScanFeature scanFeature = this.scanOptions.getScanFeature();
			ScanNode rootHolder = scanNode.getRepoNode();
			ScanNodeFilter scanNodeFilter = null;
			// The node filter exists only when the scan feature is not off; NodeFactory otherwise
			// receives null.
			if (scanFeature.getMode() != ScanMode.off) {
				scanNodeFilter = new ScanNodeFilter(scanFeature.getParameters(), repo, scanner, this.progress, new ScanRangesDetails(this, scanRangesBefore, scanRangesAfter));
			}
			NodeFactory nodeFactory = new NodeFactory(this.progress, checkedOut, rootHolder, this.listener, scanNode, treeFactory, scanNodeFilter, this.scanOptions.isIndexCacheEnabled() ? this.indexCache : null, this.maxDepth);
			ScanRecord result2 = scanner.scan(index, nodeFactory);
			ScanRecord.attach(result2, scanRangesAfter);
			// Stored before result2 is checked, so the cache is refreshed even when the result is
			// null or empty.
			this.resultCache.put(this.ranges, scanner.getStatusResult());
			if (RefreshProblemChecker.statisticsLog.isDebugEnabled()) {
				StringBuilder timings = new StringBuilder();
				timings.append("Scanning ").append(((PathHolder) repo).getPath()).append(" took: ");
				scanner.getScanStats().appendTo(timings);
				timings.append(", ").append(indexTime).append("ms index read");
				RefreshProblemChecker.statisticsLog.debug(timings.toString());
			}
			// Only a non-empty result is applied; traverse then gives default values to nodes that
			// are still without one.
			if (result2 != null && !result2.isEmpty()) {
				nodeFactory.apply(this.ranges, result2);
			}
			RepoScanner.traverse(scanNode, this.maxDepth);
			if (scanner.hasIndexEntries()) {
				this.scannedRepos.add(this.ranges);
			}
			this.incomplete = nodeFactory.isIncomplete();
			return result2;
		} catch (CommandAbortedException dx) {
			throw new ScanAbortedException(dx);
		} catch (GitException x2) {
			throw new ScanException(x2);
		}
	}

	public boolean isIncomplete() {
		return this.incomplete;
	}

	/**
	 * For a valid RepoConfig, reads the dir cache and builds a scanned root. A Git failure while
	 * doing so aborts the scan, while a failure of the problem check is only logged. Otherwise it
	 * builds a MISSING root with no snapshot. In both cases the root is attached to rootHolder.
	 * The snapshot is returned only for a VALID root, and null tells scan to skip the status pass.
	 */
	@Nullable
	private IndexSnapshot2 findIndexSnapshot(Path repoPath, RepoPath ranges, ScanNode rootHolder, RepoConfig repo, @NotNull FileOps gitExe) throws ScanException {
		// The ranges argument must be this scanner's own ranges.
		Assertions.check(ranges.equals(this.ranges));
		IndexSnapshot2 indexSnapshot;
		ScannedRepo repoRoot;
		if (repo != null && repo.isValid()) {
			try {
				if (false) {
					throw (GitException) null;
				}
				GitIndexFile dirCache = repo.getDirCache(true);
				indexSnapshot = dirCache != null ? dirCache.getCache() : null;
				repoRoot = ScannedRepo.createScanned(repoPath, ranges, (LocalRepository) rootHolder.getRepository(), repo, indexSnapshot, this.scanScope, gitExe.getExecutable());
			} catch (GitException x) {
				throw new ScanException(x);
			}
			try {
				if (false) {
					throw (GitException) null;
				}
				RefreshProblemChecker.checkForProblems(this.indexCache, this.scanScope, this.ranges, repo, repoRoot);
			} catch (GitException x) {
				log.error(x.getMessage());
			}
		} else {
			indexSnapshot = null;
			repoRoot = ScannedRepo.createWithRepository(repoPath, (LocalRepository) rootHolder.getRepository(), this.scanScope.getFs());
		}
		rootHolder.setRepo(repoRoot);
		return repoRoot.getKind() == RepoValidity.VALID ? indexSnapshot : null;
	}

	private static void traverse(TreeNode<RepoNode,RepoValue> scanNode, int maxDepth) {
		scanNode.walk(new ScanVisitor(scanNode, maxDepth), false);
	}
}

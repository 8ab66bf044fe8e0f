package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.errors.CanceledException;
import org.eclipse.jgit.diff.ContentSource;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.NullProgressMonitor;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The working-tree status of the repositories a log window shows. A repository is scanned
 * ({@link StatusScanner} through a {@link StatusCollector}) when its status is first asked for;
 * changed paths reported to {@link TreeVisitor} (a refresh, a finished job) are collected, and the
 * next time the status is asked for, {@link WorkingTreeWalker} decides from them whether the
 * working tree, the index or the head changed, and so whether to scan again.
 */
final class WorkingTreeScans extends TreeVisitor implements LogUpdater {
	private static final Logger2 LOG = LogFactory.getLogger("norterex.log.workingTree");
	@Nullable
	private static WorkingTreeScans shared;

	@Nullable
	private final FileOps gitExecutor;
	private final Map<Path, WorkingTreeStatus> statuses = new HashMap<>();
	private final Map<Path, List<ChangeRecord>> pending = new HashMap<>();

	WorkingTreeScans(@Nullable FileOps gitExecutor) {
		this.gitExecutor = gitExecutor;
		TreeVisitor.register(this);
	}

	/**
	 * The scans the log window's Files view and its log's working-tree row share; made with the
	 * git executable given first.
	 */
	@NotNull
	static synchronized WorkingTreeScans shared(@Nullable FileOps gitExecutor) {
		if (shared == null) {
			shared = new WorkingTreeScans(gitExecutor);
		}
		return shared;
	}

	/**
	 * The working-tree state a log starts from: the status of its repository, and whether the index
	 * and the working tree have changes (the log's working-tree row).
	 */
	@Override
	@NotNull
	public LogUpdate updateForNewLog(@NotNull LogRef source, @NotNull CommitFilter cancelToken) throws UpdateException {
		UpdateException.checkCancelled(cancelToken);
		final WorkingTreeStatus status = getStatus(source.getRoot());
		return new LogUpdate(new UpdateDetails(status, status.getStagedCount() > 0, status.getChangedCount() > 0));
	}

	/**
	 * Collects a changed path (from the file system root) for every repository it lies in.
	 */
	@Override
	protected synchronized void visit(@NotNull RepoPath path, @NotNull ChangeKind kind) {
		final Path changed = Path.of(path.getPathString().isEmpty() ? "/" : "/" + path.getPathString().replaceFirst("^/", "")).normalize();
		for (Path root : statuses.keySet()) {
			if (changed.startsWith(root)) {
				pending.computeIfAbsent(root, key -> new ArrayList<>())
				       .add(new ChangeRecord(RepoPath.of(root.relativize(changed).toString().replace('\\', '/')), kind));
			} else if (root.startsWith(changed) && kind != ChangeKind.FILE) {
				pending.computeIfAbsent(root, key -> new ArrayList<>()).add(new ChangeRecord(RepoPath.ROOT, ChangeKind.RECURSIVE));
			}
		}
	}

	/**
	 * The status of the repository, scanned now if it was never scanned or if the changes reported
	 * since the last scan touch it.
	 */
	@NotNull
	WorkingTreeStatus getStatus(@NotNull GitEnvironment repository) {
		final Path root = repository.getPath().toAbsolutePath().normalize();
		final List<ChangeRecord> changes;
		synchronized (this) {
			final WorkingTreeStatus known = statuses.get(root);
			changes = pending.remove(root);
			if (known != null && changes == null) {
				return known;
			}
			if (known == null) {
				// Known to visit while the first scan runs, so the changes meanwhile are collected.
				statuses.put(root, null);
			}
			if (known != null) {
				final Path gitDir = RepoConfig.findAdminDir(root);
				final ChangeSet changeSet = WorkingTreeWalker.walk(changes, gitDir != null ? new RelativePathResolver(root, gitDir) : new PlainPathResolver(root));
				LOG.debug("Changes of " + root + ": " + changeSet);
				if (changeSet.isEmpty()) {
					return known;
				}
			}
		}
		final WorkingTreeStatus status = scan(repository, root);
		synchronized (this) {
			statuses.put(root, status);
		}
		return status;
	}

	@NotNull
	private WorkingTreeStatus scan(@NotNull GitEnvironment repository, @NotNull Path root) {
		final Map<RepoPath, WorkingTreeFile> entries = new LinkedHashMap<>();
		final List<SubmoduleStatus> submodules = new ArrayList<>();
		final int[] counts = new int[2];
		final boolean[] conflicts = new boolean[1];
		final RepositoryHandleFactory handles = new RepositoryHandleFactory(root);
		final RepoConfig config = handles.createHandle(root);
		try {
			final HeadState head = config.getHeadState();
			final IndexSnapshot2 index = config.getIndexSnapshot(true);
			final StatusScanner scanner = StatusScanner.create(StatusSource.of(new ChangeRecord(RepoPath.ROOT, ChangeKind.RECURSIVE)),
			                                                   new StatusOptions(config, gitExecutor, new MatchConfig(true, false)), ProgressMonitor3.NONE);
			final StatusCache cache = new StatusCache(true);
			final StatusCollector collector = StatusCollector.create(cache, new FilteredStatusListener(ProgressMonitor3.NONE) {
				@Override
				public void onStatus(@NotNull StatusEntry entry) {
					final DirCacheEntry indexEntry = index != null ? index.getEntry(entry.getPath(), null) : null;
					final WorkingTreeFile file = new WorkingTreeFile(repository, entry, head, indexEntry != null && indexEntry.isAssumeValid());
					if (count(entry, counts, conflicts) || isListed(file.getFileState())) {
						entries.put(entry.getPath(), file);
					}
				}

				@Override
				public void onOther(@NotNull SubmoduleStatus status) {
					submodules.add(status);
				}
			});
			scanner.scan(scanner.getPathMatcher(), collector);
			// Added, removed, untracked and missing files went to the cache, not to the listener.
			for (Object cached : collector.getEntryMap().entrySet()) {
				final StatusEntry entry = (StatusEntry) ((Map.Entry) cached).getValue();
				if (count(entry, counts, conflicts)) {
					entries.put(entry.getPath(), new WorkingTreeFile(repository, entry, head, false));
				}
			}
			detectRenames(config.getRepository(), scanner, cache, entries);
			return new WorkingTreeStatus(repository, entries, counts[0], counts[1], conflicts[0], submodules, null);
		}
		catch (RuntimeException e) {
			LOG.warn("Scanning " + root + " failed", e);
			return new WorkingTreeStatus(repository, entries, counts[0], counts[1], conflicts[0], null, new GitException(e));
		}
		finally {
			handles.releaseHandle(config);
		}
	}

	/**
	 * Pairs the removed and missing files with the added and untracked ones as renames, through git's
	 * rename detection as the renameDetection settings ask; an untracked file's content is read from
	 * the working tree as git would store it ({@link CachedObjectLoader}).
	 */
	private static void detectRenames(@NotNull Repository repository, @NotNull StatusScanner scanner, @NotNull StatusCache cache,
	                                  @NotNull Map<RepoPath, WorkingTreeFile> entries) {
		if (!new RenameDetectionEnabledProp().getValue()) {
			return;
		}
		final RenameDetector detector = RenameDetector2.newDetector(repository);
		final Map<String, ObjectLoader> untracked = new HashMap<>();
		// The scan's sizes, so the detector's size checks read no untracked file.
		final Map<String, Long> untrackedSizes = new HashMap<>();
		for (FileStatus status : cache.getStatuses()) {
			final String path = status.getNewPath().getPathString();
			if (status.getType() == ChangeType.untracked) {
				untracked.put(path, new CachedObjectLoader(scanner.getContent(status.getNewPath()), scanner.getEolConverter()));
				untrackedSizes.put(path, status.getSize());
				// The id is never read: the working-tree source below hands the content by path.
				detector.add(new DiffEntryBase(path, null, DiffEntry.ChangeType.ADD, 0, FileMode.REGULAR_FILE.getBits()));
			} else if (status.getObjectId() != null) {
				final boolean added = status.getType() == ChangeType.added;
				detector.add(new DiffEntryBase(path, status.getObjectId(), added ? DiffEntry.ChangeType.ADD : DiffEntry.ChangeType.DELETE,
				                               added ? 0 : FileMode.REGULAR_FILE.getBits(), added ? FileMode.REGULAR_FILE.getBits() : 0));
			}
		}
		try (ObjectReader reader = repository.newObjectReader()) {
			final ContentSource objects = ContentSource.create(reader);
			final ContentSource workingTree = new ContentSource() {
				@Override
				public long size(String path, ObjectId id) throws IOException {
					final Long size = untrackedSizes.get(path);
					return size != null ? size : objects.size(path, id);
				}

				@Override
				public ObjectLoader open(String path, ObjectId id) throws IOException {
					final ObjectLoader loader = untracked.get(path);
					return loader != null ? loader : objects.open(path, id);
				}
			};
			for (DiffEntry entry : detector.compute(new ContentSource.Pair(objects, workingTree), NullProgressMonitor.INSTANCE)) {
				final WorkingTreeFile file = entry.getChangeType() == DiffEntry.ChangeType.RENAME ? entries.get(RepoPath.of(entry.getNewPath())) : null;
				if (file != null) {
					file.rename = new DetectedRename(RepoPath.of(entry.getOldPath()), null, entry.getScore(), false);
				}
			}
		}
		catch (IOException | CanceledException e) {
			LOG.warn("Rename detection in " + repository.getWorkTree() + " failed", e);
		}
	}

	/**
	 * Whether a file that is no change is listed too: ignored, skip-worktree and assume-unchanged
	 * files, and unchanged files while the Files view loads them (the view shows each as its options
	 * say).
	 */
	private static boolean isListed(@NotNull StatusType state) {
		return state == StatusType.IGNORED || state == StatusType.SKIP_WORKTREE || state == StatusType.ASSUME_UNCHANGED
		       || state == StatusType.UNMODIFIED && LogFileTableUpdater.INCLUDE_UNCHANGED.getValue();
	}

	/**
	 * Counts a changed entry (working tree against index: counts[0], index against HEAD: counts[1])
	 * and returns whether it changed at all. Ignored files are not changes.
	 */
	static boolean count(@NotNull StatusEntry entry, int[] counts, boolean[] conflicts) {
		final EntryState index = entry.getIndexState();
		final StatusChange workTree = entry.getWorkTreeState().getType();
		final boolean staged = index != null && index.getType() != ChangeType.NONE && index.getType() != ChangeType.DELETED;
		// An added file is new in the working tree too, and a file removed from the index is missing
		// from it: neither is a change of the working tree against the index.
		final boolean changed = workTree.getCode() != ' ' && workTree != StatusChange.IGNORED && workTree != StatusChange.SUBMODULE
		                        && !(index != null && (index.getType() == ChangeType.ADDED || index.getType() == ChangeType.REMOVED));
		if (index != null && index.getType() == ChangeType.CONFLICT) {
			conflicts[0] = true;
		}
		if (changed) {
			counts[0]++;
		}
		if (staged) {
			counts[1]++;
		}
		return changed || staged;
	}
}

/*
 * Compares one target tree, a commit's tree or the index, against zero or more parent trees with a
 * JGit TreeWalk and reports each path's change to a ChangeListener. walk validates every tree and
 * adds parents then target to one recursive walk; with no parents every path is reported as ADDED.
 * With parents it first collects entries per parent, optionally runs rename detection on each
 * parent's list, and only then reports. The listener's checkCancelled is polled for every walked
 * path.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.AndTreeFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeDiffWalker {
	private static final Logger2 LOG = LogFactory.getLog("norterex.log.treewalker");
	private final RefCommits repository;
	private final boolean detectRenames;
	private final boolean reportUnchangedFiles;
	private final RenameDetector2 renameDetector;

	public TreeDiffWalker(RepoConfig repository, boolean detectRenames, boolean reportUnchangedFiles) {
		this(new RefCommits(repository.getRepository()), detectRenames, reportUnchangedFiles);
	}

	public TreeDiffWalker(RefCommits repository, boolean detectRenames, boolean reportUnchangedFiles) {
		this.repository = repository;
		this.detectRenames = detectRenames;
		this.reportUnchangedFiles = reportUnchangedFiles;
		this.renameDetector = RenameDetector2.create(repository);
	}

	/**
	 * Wraps each commit id as a TreeSpec and ignores walk's success flag, so an invalid tree
	 * simply yields no callbacks.
	 */
	public void walkToCommit(@NotNull List<CommitId> parents, @NotNull CommitId target, @NotNull ChangeListener listener) {
		final List<TreeSpec> parentSpecs = new ArrayList<TreeSpec>();
		for(CommitId parent: parents) {
			parentSpecs.add(TreeSpec.of(parent));
		}
		walk(parentSpecs, TreeSpec.of(target), listener);
	}

	@SneakyThrows
	public boolean walk(@NotNull List<TreeSpec> parents, @NotNull TreeSpec target, @NotNull ChangeListener listener) {
		LOG.debug("Walking " + parents + " to " + target + " (reportUnchangedFiles=" + this.reportUnchangedFiles + ")");

		for (TreeSpec parent : parents) {
			if (!isValidTree(parent, this.repository)) {
				LOG.warn("Invalid tree '" + parent + "' encountered.");
				return false;
			}
		}
		if (!isValidTree(target, this.repository)) {
			LOG.warn("Invalid tree '" + target + "' encountered.");
			return false;
		}

		final PathPool pathPool = new PathPool();

		final TreeSpec[] parentsArr = parents.toArray(new TreeSpec[0]);
		try {
			final TreeWalk treeWalk = this.repository.newTreeWalk();

			// Trees are added parents first and target last, so thisIdx equals the number of
			// parents, e.g. 2 for a merge with two parents.
			final int thisIdx = configureWalk(parentsArr, target, this.reportUnchangedFiles, treeWalk, this.repository);

			if (parentsArr.length == 0) {
				// initial commit
				while (treeWalk.next()) {
					listener.checkCancelled();
					final RepoPath path = pathPool.intern(treeWalk.getRawPath(), treeWalk.getPathLength());
					// With no parents the target is tree 0, the walk's only tree.
					final FileType changedFileMode = FileType.fromMode(treeWalk.getFileMode(0));
					final TreeChange commitChange = new TreeChange(null, target, path, treeWalk.getRawPath(), changedFileMode, ChangeStatus.ADDED, null);
					listener.onChange(commitChange);
				}
			}
			else {
				// One list per parent, because each parent is diffed against the target
				// separately; the same path may appear in several lists.
				final ArrayList<TreeDiffEntry>[] collections = new ArrayList[parentsArr.length];
				for (int i = 0; i < parentsArr.length; i++) {
					collections[i] = new ArrayList<TreeDiffEntry>();
				}

				while (treeWalk.next()) {
					listener.checkCancelled();

					for (int i = 0; i < parentsArr.length; i++) {
						// Every walked path is checked against each parent; collectEntry drops
						// unchanged paths unless reportUnchangedFiles is set.
						collectEntry(treeWalk, i, thisIdx, this.reportUnchangedFiles, collections[i]);
					}
				}

				ArrayList<RenameSet> renamesPerParent = null;
				// Renames must be known before reporting, because an entry's status depends on
				// whether its path is a rename source or destination.
				if (this.detectRenames) {
					renamesPerParent = new ArrayList<RenameSet>(parentsArr.length);
					for (int i = 0; i < parentsArr.length; i++) {
						renamesPerParent.add(this.renameDetector.detect(collections[i], listener));
					}
				}
				// Reporting starts only after all collection and detection, so the listener sees
				// parent 0's entries, then parent 1's, and so on.
				for (int i = 0; i < parentsArr.length; i++) {
					final ArrayList<TreeDiffEntry> collection = collections[i];
					for (TreeDiffEntry treeDiffEntry : collection) {
						final RenameSet renames = renamesPerParent != null ? renamesPerParent.get(i) : null;
						reportEntry(treeDiffEntry, listener, parentsArr[i], target, renames, this.reportUnchangedFiles, pathPool);
					}
				}
			}

			return true;
		}
		catch(IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * The index counts as valid here; a commit is invalid when its tree id is the zero id, while a
	 * commit that cannot be parsed throws GitException from resolveTreeId.
	 */
	private static boolean isValidTree(@NotNull TreeSpec tree, @NotNull RefCommits repository) {
		if (tree != TreeSpec.INDEX) {
			final ObjectId treeOId = resolveTreeId(CommitIdConverter.toObjectId(tree.getCommit()), repository);
			if (ObjectId.zeroId().equals(treeOId)) {
				LOG.warn("Zero tree ID encountered for '" + tree.getCommit() + "'.");
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns index of the target tree.
	 */
	private static int configureWalk(@NotNull TreeSpec[] parents, @NotNull TreeSpec target, boolean reportUnchangedFiles, @NotNull TreeWalk treeWalk, @NotNull RefCommits repository) throws IOException {
		// Recursive mode descends into subtrees, so each entry is a file with its full repository
		// path.
		treeWalk.setRecursive(true);
		treeWalk.reset();

		// Without reportUnchangedFiles, ANY_DIFF skips paths whose entries are identical across
		// all added trees; any filter returned by addTreeFilter is AND-ed with it.
		TreeFilter tf = !reportUnchangedFiles ? TreeFilter.ANY_DIFF : null;
		for (final TreeSpec parent : parents) {
			final TreeFilter parentTf = addTreeFilter(parent, treeWalk, repository);
			if (parentTf != null) {
				tf = (tf != null) ? AndTreeFilter.create(parentTf, tf) : parentTf;
			}
		}
		final TreeFilter targetTf = addTreeFilter(target, treeWalk, repository);
		if (targetTf != null) {
			tf = (tf != null) ? AndTreeFilter.create(targetTf, tf) : targetTf;
		}
		if (tf != null) {
			treeWalk.setFilter(tf);
		}
		final int targetIdx = treeWalk.getTreeCount() - 1;
		return targetIdx;
	}

	@Nullable
	private static TreeFilter addTreeFilter(@NotNull TreeSpec spec, @NotNull TreeWalk treeWalk, @NotNull RefCommits repository) throws IOException {
		final TreeFilter tf = null;

		// The index side is read from the index repository's DirCache; a commit side parses that
		// commit's root tree.
		if (spec == TreeSpec.INDEX) {
			final DirCache cache = DirCache.read(repository.getIndexRepository());
			treeWalk.addTree(new DirCacheIterator(cache));
		} else {
			final ObjectId oid = resolveTreeId(CommitIdConverter.toObjectId(spec.getCommit()), repository);
			Assertions.notNull(ObjectId.zeroId().equals(oid));

			final CanonicalTreeParser p = new CanonicalTreeParser();
			p.reset(treeWalk.getObjectReader(), oid);
			treeWalk.addTree(p);
		}
		return tf;
	}

	@SneakyThrows
	private static ObjectId resolveTreeId(ObjectId commit, RefCommits repository) {
		final RevCommit revCommit = RepoConfig.parseCommitFrom(repository.getRepository(), commit);
		if (revCommit == null) {
			throw new GitException("Commit '" + commit + "' not found in repository.");
		}
		return revCommit.getTree().getId();
	}

	/**
	 * Classifies one path for one parent: missing in parent but present in target is ADDED, the
	 * reverse is DELETED, differing object ids is MODIFIED, equal ids with different raw modes is
	 * MODE_CHANGED, anything else UNMODIFIED.
	 */
	private static void collectEntry(TreeWalk treeWalk, int parentIndex, int targetIndex, boolean reportUnchangedFiles, List<TreeDiffEntry> collection) {
		final int mode0 = treeWalk.getRawMode(parentIndex);
		final int mode1 = treeWalk.getRawMode(targetIndex);

		ChangeStatus statusType = ChangeStatus.UNMODIFIED;
		ChangeType changeType = null;
		// Only ADDED and DELETED entries get a change type and object id, taken from whichever
		// side holds the file; the others pass null to the superclass.
		ObjectId oId = null;
		if (mode0 == FileMode.MISSING.getBits() && mode1 != FileMode.MISSING.getBits()) {
			statusType = ChangeStatus.ADDED;
			changeType = ChangeType.ADD;
			oId = treeWalk.getObjectId(targetIndex);
		}
		else if (mode0 != FileMode.MISSING.getBits() && mode1 == FileMode.MISSING.getBits()) {
			statusType = ChangeStatus.DELETED;
			changeType = ChangeType.DELETE;
			oId = treeWalk.getObjectId(parentIndex);
		}
		else if (!treeWalk.idEqual(parentIndex, targetIndex)) {
			statusType = ChangeStatus.MODIFIED;
		} else if (mode0 != mode1) {
			statusType = ChangeStatus.MODE_CHANGED;
		}

		if (statusType != ChangeStatus.UNMODIFIED || reportUnchangedFiles) {
			final byte[] rawPath = treeWalk.getRawPath();
			// The target's mode is preferred; for a deletion the target side is MISSING, so the
			// parent's mode is used.
			FileMode fileMode = treeWalk.getFileMode(targetIndex);
			if (fileMode == null || fileMode == FileMode.MISSING) {
				fileMode = treeWalk.getFileMode(parentIndex);
			}
			collection.add(new TreeDiffEntry(treeWalk.getPathString(), oId, changeType, rawPath, statusType, mode0, mode1, fileMode));
		}
	}

	/**
	 * Turns one collected entry into a TreeChange, adjusting status and parent by rename
	 * information; for a pure rename the source path is not reported separately, since the
	 * destination entry carries the rename.
	 */
	private static void reportEntry(
			TreeDiffEntry treeDiffEntry,
			ChangeListener listener,
			@Nullable TreeSpec parent,
			@NotNull TreeSpec target,
			@Nullable RenameSet renameSet,
			boolean reportUnchangedFiles,
			PathPool pathPool) {
		final int parentRawMode = treeDiffEntry.parentRawMode;
		final int rawMode = treeDiffEntry.rawMode;
		final ChangeStatus statusType = treeDiffEntry.statusType;
		final RepoPath path = pathPool.intern(treeDiffEntry.path, treeDiffEntry.path.length);
		DetectedRename renameInfo = null;

		ChangeStatus status = statusType;
		if (statusType != ChangeStatus.UNMODIFIED) {
			if(LOG.isDebugEnabled()) {
				LOG.debug("  Path " + path + ": " + status);
			}
			// A path can be both a rename source and a destination, so both lookups are made; a
			// copy source is left unchanged.
			final DetectedRename renameByOldPath = renameSet != null ? renameSet.findBySource(path) : null;
			renameInfo = renameSet != null ? renameSet.findByDestination(path) : null;
			if(renameByOldPath != null) {
				LOG.debug("   rename by old path: " + renameByOldPath);
				if (!renameByOldPath.isCopy()) {
					if (statusType == ChangeStatus.DELETED) {
						// ignore this DELETED entry, the rename is reported with the new path
						return;
					}
					else if (parentRawMode != rawMode) {
						// raw modes differ, so report the entry as ADDED without a parent
						status = ChangeStatus.ADDED;
						parent = null;
					}
					else {
						LOG.warn("Strange renamed detected (path=" + path + ";statusType=" + statusType + ";parentRawMode=" + parentRawMode + ";thisRawMode=" + rawMode + ";renameByOldPath=" + renameByOldPath + ";renameInformation=" + renameInfo + ")");
					}
				}
			}

			if(renameInfo != null) {
				LOG.debug("   rename by new path: " + renameInfo);
				// A destination score of 100 gives RENAMED_EXACT and any lower score RENAMED;
				// copies give COPIED regardless of score.
				status = renameInfo.isCopy() ? ChangeStatus.COPIED : (renameInfo.getScore() == 100 ? ChangeStatus.RENAMED_EXACT : ChangeStatus.RENAMED);
			}
		}
		else if (!reportUnchangedFiles) {
			return;
		}

		final FileType changedFileMode = FileType.fromMode(treeDiffEntry.fileMode);
		// The target spec is passed for every change, including deleted paths; parent is null
		// after the ADDED rewrite above.
		final TreeChange change = new TreeChange(parent, target, path, treeDiffEntry.path, changedFileMode, status, renameInfo);
		listener.onChange(change);
	}
}

/*
 * Captures the per-entry state of a Git index in parallel arrays, together with the HEAD id, so
 * that a later call can report which paths changed since the capture. The captured state is each
 * entry's path, stage, flag bits, mode, modification time, length and object id. create fills the
 * arrays from the scanner's DirCacheIndex, reusing its cached paths or interning new ones, and
 * rewrites paths through a translation map. diff walks the stored arrays and the current index in
 * step as a sorted merge. changedPaths instead compares the trees of the stored and current HEAD
 * commits.
 */
package norterex;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IndexSnapshot
{
	private static final Logger2 LOG = LogFactory.getLogger("norterex.status.snapshot");
	// enables the ordering checks in diff()
	private static final boolean debugChecks = BuildFlags.isDebugBuild();

	/**
	 * These arrays run in parallel and are indexed by entry position: slot i of each array
	 * describes the same entry, in index order, and diff relies on that order for its merge.
	 */
	private final RepoPath[] entries;
	private final int[] stages;
	private final byte[] flags;
	private final int[] rawModes;
	private final long[] lastModified;
	private final int[] lengths;
	private final ObjectId[] objectIds;

	// HEAD id at the time the snapshot was created
	private final ObjectId treeId;

	/**
	 * Copies every index entry into the arrays. The path and id come from the index helper's cache
	 * when both are present; otherwise the path is interned from the entry's raw bytes and the id
	 * is read from the entry itself. A path that the map sends to a different RepoPath instance is
	 * replaced by that target, so a map entry from a/B.txt to a/b.txt stores a/b.txt.
	 */
	public static IndexSnapshot create(@NotNull IndexStatusScanner scanner, @NotNull Map<RepoPath, RepoPath> pathTranslationMap)
	{

		DirCacheIndex index = scanner.getDirCacheHelper();

		int entryCount = index.getEntryCount();
		RepoPath[] entries = new RepoPath[entryCount];
		int[] stages = new int[entryCount];
		byte[] flags = new byte[entryCount];
		int[] rawModes = new int[entryCount];
		long[] lastModified = new long[entryCount];
		int[] lengths = new int[entryCount];
		ObjectId[] objectIds = new ObjectId[entryCount];
		PathPool pool = new PathPool();
		int nbForeachConsideredReused = 0;
		int nbOfEntriesForeachConsideredRenamed = 0;
		for (int i = 0; i < entryCount; i++)
		{
			DirCacheEntry edit = index.getEntry(i);
			stages[i] = edit.getStage();

			flags[i] = packFlags(edit);
			rawModes[i] = edit.getRawMode();

			lastModified[i] = edit.getLastModifiedInstant().toEpochMilli();
			lengths[i] = edit.getLength();


			RepoPath path = index.getPath(edit);
			ObjectId objectId = index.getObjectId(edit);
			objectIds[i] = objectId;

			// This counter feeds only the debug log line; entries lacking either a cached path or
			// a cached id fall back to the raw entry data.
			if (path != null && objectId != null)
			{
				 nbForeachConsideredReused++;
			}
			else
			{
				path = pool.intern(edit.getRawPath());
				objectId = edit.getObjectId();
			}

			RepoPath mappingTarget = pathTranslationMap.get(path);
			// Uses reference comparison, so a target that is the same instance as the looked-up
			// path does not count as a rename.
			if (mappingTarget != null && mappingTarget != path)
			{
				nbOfEntriesForeachConsideredRenamed++;
				path = mappingTarget;
			}

			entries[i] = path;
			// Stores the final id, which is the entry's own id whenever the cache lacked a path or
			// an id.
			objectIds[i] = objectId;
		}

		if (LOG.isDebugEnabled())
		{
			LOG.debug("Snapshot for " + entryCount + " entries created with " + nbForeachConsideredReused + " reused diff paths and " + nbOfEntriesForeachConsideredRenamed + " canonicalized paths.");
		}

		return new IndexSnapshot(entries, stages, flags, rawModes, lastModified, lengths, objectIds, scanner.getHeadId());
	}

	private IndexSnapshot(
			RepoPath[] entries,
			int[] stages,
			byte[] flags,
			int[] rawModes,
			long[] lastModified,
			int[] lengths,
			ObjectId[] objectIds,
			@Nullable ObjectId treeId)
	{
		this.entries = entries;
		this.stages = stages;
		this.flags = flags;
		this.rawModes = rawModes;
		this.lastModified = lastModified;
		this.lengths = lengths;
		this.objectIds = objectIds;
		this.treeId = treeId;
	}

	/**
	 * Merges the stored entries with the current index, both sorted by path string, and reports
	 * the smaller path whenever the two sides differ. On equal paths the entry is reported once if
	 * any stored field differs. Example: stored [a, c] against current [a, b], with a unchanged,
	 * gives [b, c].
	 */
	public List diff(@NotNull IndexStatusScanner scanner)
	{
		int oldIndex = 0;
		int newIndex = 0;
		List<RepoPath> diffs = new ArrayList<>();
		RepoPath previousOldPath = null;
		RepoPath previousNewPath = null;
		PathPool pool = new PathPool();
		DirCacheEntry[] dirCacheEntries = readEntries(scanner.getDirCache());
		DirCacheIndex index = scanner.getDirCacheHelper();
		while ((oldIndex < entries.length) && (newIndex < dirCacheEntries.length))
		{
			RepoPath oldPath = entries[oldIndex];
			DirCacheEntry entry = dirCacheEntries[newIndex];
			RepoPath newPath = resolvePath(pool, index, entry);

			if (debugChecks)
			{
				// both sequences must be sorted for the merge below
				Assertions.check(previousOldPath == null || previousOldPath.getPathString().compareTo(oldPath.getPathString()) <= 0);
				Assertions.check(previousNewPath == null || previousNewPath.getPathString().compareTo(newPath.getPathString()) <= 0);
				previousOldPath = oldPath;
				previousNewPath = newPath;
			}

			if (!Objects.equals(oldPath, newPath))
			{
				// Unequal paths mean the smaller one exists only on its own side, so it is
				// reported and only that side advances.
				if (oldPath.getPathString().compareTo(newPath.getPathString()) < 0)
				{
					diffs.add(oldPath);
					oldIndex++;
				}
				else
				{
					diffs.add(newPath);
					newIndex++;
				}
			}
			else
			{
				// Same path: every captured field is compared, with the flag byte recomputed
				// exactly as create packed it so the two bytes are comparable.
				if (stages[oldIndex] != entry.getStage()
						|| flags[oldIndex] != packFlags(entry)
						|| rawModes[oldIndex] != entry.getRawMode()
						|| lastModified[oldIndex] != entry.getLastModifiedInstant().toEpochMilli()
						|| lengths[oldIndex] != entry.getLength()
						|| !ObjectId.isEqual(objectIds[oldIndex], entry.getObjectId()))
				{
					diffs.add(oldPath);
				}
				oldIndex++;
				newIndex++;
			}
		}
		// the remaining entries of either side are all reported as changed
		for (; oldIndex < entries.length; oldIndex++)
		{
			diffs.add(entries[oldIndex]);
		}

		for (; newIndex < dirCacheEntries.length; newIndex++)
		{
			// Resolving a trailing new entry also caches its path in the index helper.
			diffs.add(resolvePath(pool, index, dirCacheEntries[newIndex]));
		}
		return diffs;
	}

	/**
	 * Returns an empty list when the recorded and current HEAD ids are equal, including when both
	 * are null. Otherwise it walks the tree of each commit that can be parsed and collects the
	 * interned paths the walk yields.
	 */
	@lombok.SneakyThrows(IOException.class)
	public List changedPaths(@NotNull IndexStatusScanner scanner, @NotNull Repository  repository) throws IOException
	{
		ObjectId headId = scanner.getHeadId();
		if ( Objects.equals(treeId, headId))
		{
			return new ArrayList();
		}
		try (ObjectReader reader = repository.newObjectReader())
		{
			RevCommit currentHeadCommit =  headId != null ?RepoConfig.parseCommitOrNull(reader, headId) :  null;
			RevCommit previousHeadCommit = treeId != null ? RepoConfig.parseCommitOrNull(reader, treeId) : null;

			// Neither commit is readable, so there is no tree to walk; the snapshot is treated as
			// stale and yields no paths.
			if (currentHeadCommit == null && previousHeadCommit == null)
			{
				LOG.warn("Obsolete Index snapshots for " + repository.getWorkTree());
				return new ArrayList();
			}
			try (TreeWalk treeWalk = new TreeWalk(reader))
			{

				if (currentHeadCommit != null)
				{
					RevTree currentCommitTree = currentHeadCommit.getTree();
					treeWalk.addTree(currentCommitTree);
				}


				if (previousHeadCommit != null)
				{
					RevTree previousCommitTree = previousHeadCommit.getTree();
					treeWalk.addTree(previousCommitTree);
				}

				// With recursion on and ANY_DIFF, the walk yields file paths whose id or mode
				// differs between the added trees.
				treeWalk.setFilter(TreeFilter.ANY_DIFF);
				treeWalk.setRecursive(true);
				List diffs = new ArrayList();
				PathPool pool = new PathPool();
				while (treeWalk.next())
				{
					diffs.add(pool.intern(treeWalk.getRawPath(), treeWalk.getPathLength()));
				}
				return diffs;
			}
		}
	}

	/**
	 * Returns the index helper's cached path for the entry. Otherwise it interns a path from the
	 * raw bytes and stores it with the entry's object id, so later lookups hit the cache.
	 */
	private static RepoPath resolvePath(PathPool pool, DirCacheIndex index, DirCacheEntry entry)
	{
		RepoPath path = index.getPath(entry);
		if (path != null)
		{
			return path;
		}
		// not cached yet: create the path and remember it for the entry
		path = pool.intern(entry.getRawPath(), entry.getRawPath().length);
		index.setEntryInfo(entry, path, entry.getObjectId());
		return path;
	}

	/**
	 * Copies the dir cache entries into an array in index order, giving diff positional access.
	 */
	@NotNull
	private static DirCacheEntry[] readEntries(DirCache dirCache) {
		int entryCount = dirCache.getEntryCount();
		DirCacheEntry[] result = new DirCacheEntry[entryCount];
		for (int i = 0; i < entryCount; i++)
		{
			result[i] = dirCache.getEntry(i);
		}
		return result;
	}

	// packs the entry's flag bits into one byte
	private static byte packFlags(DirCacheEntry entry)
	{
		// Bit 0 is assume-valid, 1 intent-to-add, 2 skip-worktree, 3 smudged and 4 merged; for
		// example, a merged skip-worktree entry packs to 4 + 16 = 20.
		int flagsMask =  (entry.isAssumeValid() ? 1 : 0) << 0
				| (entry.isIntentToAdd() ? 1 : 0) << 1
				| (entry.isSkipWorkTree() ? 1 : 0) << 2
				| (entry.isSmudged() ? 1 : 0) << 3
				| (entry.isMerged() ? 1 : 0) << 4;
		return (byte) flagsMask;
	}
}

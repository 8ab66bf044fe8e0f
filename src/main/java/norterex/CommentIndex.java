/*
 * Indexes comment entries in three levels: commit id, then path, then a PathCache keyed by line.
 * Both private lookups take a create flag: false returns null for a missing level, and true builds
 * and stores it. Only add passes true, so the readers return empty sets for unknown commits or
 * paths.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommentIndex
{
	private final Map entries;

	CommentIndex()
	{
		entries = new HashMap();
	}

	// Returns the comments for the given line and removes them from the index.
	@NotNull
	protected Set takeComments(CommitId commitId, RepoPath path, int line)
	{
		PathCache cache = getLineMap(commitId, path, false);
		if (cache == null) {
			Set set = Collections.emptySet();
			return set;
		}
		// Removing the line right after reading it means a second call for the same line finds
		// nothing, so each entry is handed out at most once.
		Set set = cache.get(line);
		cache.removeAll(Integer.valueOf(line));
		Set set1 = Collections.unmodifiableSet(set);
		return set1;
	}

	/**
	 * Files the entry under the line of its own location. Because create is true here, the notNull
	 * check cannot fail.
	 */
	protected void add(CommitId commitId, RepoPath path, GitHubCommentEntry entry)
	{
		((PathCache) Assertions.notNull(getLineMap(commitId, path, true))).put(Integer.valueOf(entry.getLocation().getLine()), entry);
	}

	protected Set getCommitIds()
	{
		return Collections.unmodifiableSet(entries.keySet());
	}

	protected Set getPaths(CommitId commitId)
	{
		Map map = getPathMap(commitId, false);
		if (map == null) {
			return Collections.emptySet();
		}
		return map.keySet();
	}

	protected Set getComments(CommitId commitId, RepoPath path)
	{
		PathCache cache = getLineMap(commitId, path, false);
		if (cache == null) {
			return Collections.emptySet();
		}
		// Merges the entries of every line into a new set, so the caller can change it without
		// touching the index.
		Set set = new HashSet();
		for (Integer integer : (Set<Integer>)cache.keySet()) {
			set.addAll(cache.get(integer));
		}
		return set;
	}

	@Nullable
	private Map getPathMap(CommitId commitId, boolean create)
	{
		Map map = (Map) entries.get(commitId);
		if (map == null) {
			if (!create) {
				return (null);
			}
			map = new HashMap();
			entries.put(commitId, map);
		}
		return map;
	}

	@Nullable
	private PathCache getLineMap(CommitId commitId, RepoPath path, boolean create)
	{
		Map map = getPathMap(commitId, create);
		if (map == null) {
			return (null);
		}
		PathCache cache = (PathCache)map.get(path);
		if (cache == null) {
			if (!create) {
				return (null);
			}
			cache = PathCache.create();
			map.put(path, cache);
		}
		return cache;
	}

}

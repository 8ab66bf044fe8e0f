package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cache for resolved submodule admin paths, stored per key path.
 */
class AdminPathCache {
	private final PathResolver resolver;
	private final PathCache cache;

	/**
	 * Caches per key path, which the walker passes as the submodule's virtual path.
	 */
	public AdminPathCache(@NotNull PathResolver resolver) {
		this.cache = PathCache.create();
		this.resolver = resolver;
	}

	/**
	 * Returns the first non-root segment already resolved for this key, else asks the resolver.
	 * Failed lookups are not cached, so they reach the file system again.
	 */
	@Nullable
	public RepoPath resolveAdmin(@NotNull List segments, @NotNull RepoPath key) {
		for (RepoPath adminPathSlice : (List<RepoPath>) segments) {
			if (adminPathSlice.isRoot()) {
				continue;
			}

			// Check whether we have already resolved this segment for the key in the past
			if (cache.get(key).contains(adminPathSlice)) return adminPathSlice;
		}

		// Try to resolve it from scratch
		final RepoPath closestRemoteAdmin = resolver.findAdminDir(segments);
		if (closestRemoteAdmin != null) {
			cache.put(key, closestRemoteAdmin);
			return closestRemoteAdmin;
		}
		return null;
	}
}

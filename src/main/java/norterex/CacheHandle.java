package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Access to a repository's {@link WorkingTreeStore} for one {@link CacheKey}, i.e. for the
 * commit graph built from one set of commits.
 */
public final class CacheHandle {
    @NotNull
    private final WorkingTreeStore store;
    @NotNull
    private final CacheKey cacheKey;

    public CacheHandle(@NotNull WorkingTreeStore store, @NotNull CacheKey cacheKey) {
        this.store = store;
        this.cacheKey = cacheKey;
    }

    @NotNull
    public CacheKey getCacheKey() {
        return cacheKey;
    }

    /** The Git directory of the store, for log messages. */
    @NotNull
    public String getName() {
        return store.toString();
    }
}

package norterex;

/**
 * The caches a repository model keeps.
 */
public interface CacheStore {
}

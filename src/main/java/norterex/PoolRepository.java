package norterex;

/**
 * The pooled repository session of a repository context; it also serves as the context's handle
 * source.
 */
public interface PoolRepository extends HandleSource {
}

package norterex;

/**
 * A handle on a repository context.
 */
public interface ContextHandle {
}

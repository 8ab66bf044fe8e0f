package norterex;

/**
 * Hosts a repository context: the per-repository hub typed as its host.
 */
public interface ContextHost {
}

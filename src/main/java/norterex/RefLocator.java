package norterex;

/**
 * Where to find a ref that a CommitActions implementation resolves.
 */
public interface RefLocator {
}

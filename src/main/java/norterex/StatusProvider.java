package norterex;

/**
 * Supplies the working-tree status to a repository context.
 */
public interface StatusProvider {
}

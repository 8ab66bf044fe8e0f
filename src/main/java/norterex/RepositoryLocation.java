package norterex;

/**
 * Where a repository lives: the root a view currently shows.
 */
public interface RepositoryLocation {
}

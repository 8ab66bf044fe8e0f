package norterex;

/**
 * The data of a repository state, seen as repository information.
 */
public interface RepoInfo {
}

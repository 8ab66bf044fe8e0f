package norterex;

/**
 * The index of a repository's services.
 */
public interface RepoIndex {
}

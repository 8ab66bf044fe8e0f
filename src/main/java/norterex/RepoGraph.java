package norterex;

/**
 * The data of a repository state, seen as its graph.
 */
public interface RepoGraph {
}

package norterex;

/**
 * The state of a repository window's views, as its actions get it from their context. Opaque:
 * only the views look inside.
 */
public interface RepositoryViewState {
}

package norterex;

/**
 * Holds the session of a repository state.
 */
public interface SessionHolder {
}

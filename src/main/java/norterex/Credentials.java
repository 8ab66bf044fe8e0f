package norterex;

/**
 * The credentials of a repository state.
 */
public interface Credentials {
}

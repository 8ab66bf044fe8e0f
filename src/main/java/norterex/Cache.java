package norterex;

/**
 * The cache of one repository state.
 */
public interface Cache {
}

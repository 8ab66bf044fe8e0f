package norterex;

/**
 * The listeners registered with a repository context.
 */
public interface Listeners {
}

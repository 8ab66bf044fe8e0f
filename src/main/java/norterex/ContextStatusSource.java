package norterex;

/**
 * A repository context seen as the source of its repository's status.
 */
public interface ContextStatusSource {
}

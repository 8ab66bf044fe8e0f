package norterex;

/**
 * A source of the changes of a repository context.
 */
public interface ChangeSource {
}

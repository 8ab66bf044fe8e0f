package norterex;

/**
 * The tag side of a repository context.
 */
public interface TagInfo {
}

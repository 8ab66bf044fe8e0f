package norterex;

/**
 * An entry of the comment list of a commit.
 */
public interface ListEntry {
}

package norterex;

/**
 * A commit of the selected repository whose ref state a window reads and writes.
 */
public interface Commit2 {
}

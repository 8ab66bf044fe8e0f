package norterex;

/**
 * The storage a repository context keeps its data in.
 */
public interface Storage {
}

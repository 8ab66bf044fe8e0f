package norterex;

/**
 * Creates the views of a repository window.
 */
public interface ViewFactory {
}

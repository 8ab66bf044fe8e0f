package norterex;

/**
 * Creates the tree models of the repositories a log window opens; the window's task queue is
 * built with it.
 */
public interface TreeModelFactory {
}

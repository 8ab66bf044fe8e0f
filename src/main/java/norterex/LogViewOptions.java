package norterex;

/**
 * Something shown in a window (a log graph, the repositories tree, a files panel) that background
 * work checks before it touches it: once disposed, results are dropped.
 */
public interface LogViewOptions {

	boolean isDisposed();
}

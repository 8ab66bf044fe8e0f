package norterex;

/**
 * What a commit viewer of the log window is opened for; {@link ViewerFactory} turns it into a
 * {@link CommitViewer}.
 */
public interface ViewerTarget {
}

package norterex;

/**
 * A view of one commit opened from the log window; {@link ViewerFactory} makes it.
 */
public interface CommitViewer {
}

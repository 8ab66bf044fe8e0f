package norterex;

/**
 * Receives the results of a repository window's model loads; the window's models and loaders are
 * handed it.
 */
public interface Notifier {
}

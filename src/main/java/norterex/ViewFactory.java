package norterex;

/**
 * Creates the views of a repository window, running their background work with the app's options.
 */
public interface ViewFactory extends Options, StateSource {
}

package norterex;

/**
 * The context the loaders of a repository window's models run in.
 */
public interface LoaderContext {
}

package norterex;

/**
 * The action factory of a pull request view.
 */
public interface ActionFactory extends DefaultActionFactory {
    /** Reads again what the view shows of the repository, once an operation changed it on the server. */
    default void refresh(@org.jetbrains.annotations.NotNull RepoKey key) {
    }
}

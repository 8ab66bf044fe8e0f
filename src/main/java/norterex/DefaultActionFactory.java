package norterex;

/**
 * Creates the actions of pull request views; providers start with {@link #DEFAULT} until a view
 * sets its own {@link ActionFactory}.
 */
public interface DefaultActionFactory {
    DefaultActionFactory DEFAULT = new DefaultActionFactory() {
    };
}

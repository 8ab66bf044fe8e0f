package norterex;

/**
 * The action factory of a pull request view.
 */
public interface ActionFactory extends DefaultActionFactory {
}

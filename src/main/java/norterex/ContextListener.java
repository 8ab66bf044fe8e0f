package norterex;

/**
 * Told when the context a view is bound to changes (its selection or its enabled state).
 */
@FunctionalInterface
public interface ContextListener
{
    void contextChanged();
}

package norterex;

/**
 * The plugins registered for a repository context.
 */
public interface PluginRegistry {
}

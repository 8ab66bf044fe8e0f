package norterex;

/**
 * A root of a repository workspace (primary, secondary, tertiary or the context root).
 */
public interface WorkspaceRoot {
}

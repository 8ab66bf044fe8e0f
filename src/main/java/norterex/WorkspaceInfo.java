package norterex;

/**
 * Information about the workspace of a repository context.
 */
public interface WorkspaceInfo {
}

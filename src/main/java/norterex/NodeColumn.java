package norterex;

/**
 * A column of a node tree view; a {@link NodeProvider} renders each node per column.
 */
public interface NodeColumn {
}

package norterex;

/**
 * The order of the children in a {@link NodeTreeModel}.
 */
public enum SortOrder {
	/** The order the nodes give their children in. */
	DEFAULT
}

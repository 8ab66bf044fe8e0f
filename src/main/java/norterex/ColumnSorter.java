package norterex;

/**
 * How a tree view's columns sort its items.
 */
public enum ColumnSorter {
	/** No column sorts; the items keep the model's order. */
	DEFAULT
}

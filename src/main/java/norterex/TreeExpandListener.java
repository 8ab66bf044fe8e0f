package norterex;

/**
 * Told when the user expands or collapses an item of a tree view.
 */
public interface TreeExpandListener {

	void itemExpanded(AbstractTreeItem item);

	void itemCollapsed(AbstractTreeItem item);
}

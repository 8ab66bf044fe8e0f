package norterex;

import java.util.List;

/**
 * Common part of the tree views: the items shown at the top level.
 */
public abstract class TreeViewBase {

	/**
	 * The top-level items, in display order.
	 */
	public abstract List<? extends AbstractTreeItem> getRootItems();
}

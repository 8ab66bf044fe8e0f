/*
 * Relays tree expand and collapse events to RepositoryTree.setNodeExpanded, so a folder's stored
 * expanded flag follows the widget; collapsing also clears the flag on nested folders.
 */
package norterex;

class SelectionListener implements TreeExpandListener {
	final RepositoryTree tree;

	SelectionListener(RepositoryTree tree) {
		this.tree = tree;
	}

	public void onItemSelected(TreeItemNode node) {
		tree.setNodeExpanded((RepositoryNode)node.getData(), true);
	}

	public void onItemDeselected(TreeItemNode node) {
		tree.setNodeExpanded((RepositoryNode)node.getData(), false);
	}

	@Override
	public void itemCollapsed(AbstractTreeItem node) {
		onItemDeselected((TreeItemNode)node);
	}

	@Override
	public void itemExpanded(AbstractTreeItem node) {
		onItemSelected((TreeItemNode)node);
	}
}

/*
 * Reacts to repositoryManager callbacks by re-parenting RepositoryNodes, scheduling a root refresh
 * on the tree and then adjusting the widget selection. Nodes are looked up with the tree's
 * breadth-first findItem, which throws for items without a node, and parents come from nodeOf. In
 * onItemChanged and onItemsRemoved the selection is moved only when the tree control has focus.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RepositoryTreeListener implements RepositoryListener {
	final RepositoryTree tree;

	RepositoryTreeListener(RepositoryTree tree) {
		this.tree = tree;
	}

	/**
	 * The selection is read before updateView. singleSel is true when nothing is selected, or
	 * exactly one item is selected and its node has a parent; then, if exactly one repository is
	 * open, that repository's node is selected and revealed.
	 */
	@Override
	public void onRepositoriesChanged(@NotNull Set repositories) {
		List vSelItems = tree.treeView.getSelectedItems();
		boolean singleSel = vSelItems.size() == 0 || vSelItems.size() == 1 && ((RepositoryNode)((TreeItemNode)vSelItems.get(0)).getData()).getParent() != null;
	
		tree.updateView();
	
		if (tree.openRepositories.size() == 1) {
			if (singleSel) {
				// Select the only repository
				Map.Entry onlyElement = (Map.Entry)tree.openRepositories.entrySet().iterator().next();
				RepositoryNode node = (RepositoryNode)onlyElement.getValue();
				node = (RepositoryNode)Assertions.notNull(node);
				tree.selectNode(node);
			}
		}
	}

	/**
	 * For a folder, the current selection is captured before the tree changes. The item is added
	 * as a child of its parent's node; with focus, folder nodes are dropped from the remembered
	 * selection and the returned child is selected along with the remaining nodes.
	 */
	@Override
	@SuppressWarnings({"unchecked"})
	public void onItemChanged(@NotNull RepositoryItem item) {
		// Remember the selected nodes
		Set toExpandAndSelect = new HashSet();
		if (item instanceof RepositoryFolder) {
			toExpandAndSelect.addAll(tree.getSelectedNodes());
		}

		RepositoryNode node = nodeOf(item);
		node = node.addChild(item);

		tree.scheduleSelectionUpdate();

		if (hasFocus()) {
			// Remove folder nodes
			for (Iterator it = toExpandAndSelect.iterator(); it.hasNext();) {
				RepositoryNode n = (RepositoryNode)it.next();
				if (n.getFolder() != null) {
					it.remove();
				}
			}

			toExpandAndSelect.add(node);
			tree.selectNodesWithFocus(toExpandAndSelect);
		}
	}

	@Override
	public void onRepositoryOpened(@NotNull Repository2 repository, boolean firstTime) {
		onItemAdded(repository);
	}

	/**
	 * The selection is captured first; the node is moved under its parent folder's node or the
	 * root, its expanded folder subtree is expanded again, and if it was selected before, the old
	 * selection is restored.
	 */
	@Override
	public void onItemAdded(@NotNull RepositoryItem item) {
		Set selected = tree.getSelectedNodes();
		RepositoryNode node = tree.findItem(item);
		node.setParent(nodeOf(item));
		tree.scheduleSelectionUpdate();

		Set select = collectOpenChildren(node);
		tree.selectNodes(select);

		if (selected.contains(node)) {
			tree.selectNodesWithFocus(selected);
		}
	}

	/**
	 * Breadth-first from the given node, keeping only folder nodes marked expanded and descending
	 * only through them, so a repository node or a collapsed folder yields an empty set.
	 */
	@SuppressWarnings({"unchecked"})
	private Set collectOpenChildren(RepositoryNode rootNode) {
		Set nodes = new HashSet();
		List queue = new LinkedList();

		queue.add(rootNode);
		while (queue.size() > 0) {
			RepositoryNode currentNode = (RepositoryNode)queue.remove(0);
			RepositoryFolder folder = currentNode.getFolder();
			if (folder == null || !folder.isExpanded()) {
				continue;
			}
			nodes.add(currentNode);
			queue.addAll(currentNode.getChildren());
		}
		return nodes;
	}

	/**
	 * Selects new items on remove.
	 *
	 * @param repositories set of removed repositories
	 * @param selectedFolders set of removed folders
	 * @param otherItems set of moved items
	 */
	@Override
	@SuppressWarnings({"unchecked"})
	public void onItemsRemoved(
			@NotNull Set repositories,
			@NotNull Set selectedFolders,
			@NotNull Set otherItems) {
		// Moved items are re-parented first and become the new selection; a removed repository
		// still in openRepositories raises ConsistencyException, so it must be closed beforehand.
		// With nothing moved, the current selection is kept.
		Set toSelect = new HashSet();

		for (Iterator it = otherItems.iterator(); it.hasNext();) {
			RepositoryItem item = (RepositoryItem)it.next();

			RepositoryNode parentNode = tree.findItem(item);
			parentNode.setParent(nodeOf(item));
			toSelect.add(parentNode);
		}

		for (Iterator it = repositories.iterator(); it.hasNext();) {
			Repository2 closeRepository = (Repository2)it.next();
			if (tree.openRepositories.get(closeRepository) != null) {
				// Must have been closed already
				throw new ConsistencyException("repository " + closeRepository + " must be closed before removing");
			}

			RepositoryNode node = tree.findItem(closeRepository);
			node.remove();
		}

		for (Iterator it = selectedFolders.iterator(); it.hasNext();) {
			RepositoryFolder folder = (RepositoryFolder)it.next();
			RepositoryNode node = tree.findItem(folder);
			node.remove();
		}

		if (toSelect.isEmpty()) {
			toSelect.addAll(tree.getSelectedNodes());
		}
		tree.scheduleSelectionUpdate();

		if (hasFocus()) {
			tree.selectNodesWithFocus(toSelect);
		}
	}

	/**
	 * The node of the item's parent folder, or rootNode when it has none; findItem throws if that
	 * folder has no node.
	 */
	@NotNull
	private RepositoryNode nodeOf(@NotNull RepositoryItem item) {
		RepositoryFolder parent = tree.repositoryManager.getParentFolder(item);
		RepositoryNode result = (parent != null) ? tree.findItem(parent) : tree.rootNode;
		return result;
	}

	private boolean hasFocus() {
		return tree.getTreeControl().isFocusControl();
	}
}

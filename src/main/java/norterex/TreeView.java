/*
 * Shows the nodes of a NodeTreeModel in an SWT tree through a layer of AbstractTreeItem objects
 * hung below a root item that gets no widget of its own. Each widget carries its AbstractTreeItem
 * as data, and find maps back by searching the widgets depth-first. updateView brings the item
 * layer in line with the model, recreates every widget and reselects the items selected before;
 * this works because readChildren reuses the item object of each node the model still returns.
 * Expansion state lives in the items, so widget events and setExpanded both update it and tell the
 * expand listeners.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An SWT tree that shows the items of a {@link NodeTreeModel} below a hidden root item. The
 * items keep their expanded state; {@link #updateView} reads the children from the model again
 * and rebuilds the widget items, keeping the selection. An installed {@link TreeFilter} decides
 * which top-level items are shown.
 */
public final class TreeView extends TreeViewBase {
	private final Tree tree;
	private final NodeTreeModel model;
	/**
	 * Copy-on-write lists, so a listener may add or remove listeners while an event is being
	 * delivered.
	 */
	private final List<TreeViewListener> listeners = new CopyOnWriteArrayList<>();
	private final List<TreeExpandListener> expandListeners = new CopyOnWriteArrayList<>();
	@Nullable
	private AbstractTreeItem root;
	@Nullable
	private TreeFilter filter;

	private TreeView(@NotNull Tree tree, @NotNull NodeTreeModel model) {
		this.tree = tree;
		this.model = model;
		// The widget has already changed its own state when these events arrive; onExpanded only
		// mirrors it into the item.
		tree.addListener(SWT.Expand, event -> onExpanded(event, true));
		tree.addListener(SWT.Collapse, event -> onExpanded(event, false));
		tree.addListener(SWT.Selection, event -> {
			for (TreeViewListener listener : listeners) {
				listener.selectionChanged(this);
			}
		});
	}

	/**
	 * @param singleSelection whether at most one item can be selected
	 * @param size            the initial size of the tree
	 * @param model           the model, a {@link NodeTreeModel}
	 */
	@NotNull
	public static TreeView create(@NotNull Composite parent, boolean singleSelection, @NotNull Point size, @NotNull TreeModel model) {
		final Tree tree = new Tree(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | (singleSelection ? SWT.SINGLE : SWT.MULTI));
		tree.setSize(size);
		// The model must be a NodeTreeModel, or this cast throws ClassCastException.
		return new TreeView(tree, (NodeTreeModel)model);
	}

	@NotNull
	public Tree getTree() {
		return tree;
	}

	@NotNull
	public Control getControl() {
		return tree;
	}

	public void setHeaderVisible(boolean visible) {
		tree.setHeaderVisible(visible);
	}

	public void setLinesVisible(boolean visible) {
		tree.setLinesVisible(visible);
	}

	public void setRedraw(boolean redraw) {
		tree.setRedraw(redraw);
	}

	public void addListener(@NotNull TreeViewListener listener) {
		listeners.add(listener);
	}

	public void removeListener(@NotNull TreeViewListener listener) {
		listeners.remove(listener);
	}

	public void addExpandListener(@NotNull TreeExpandListener listener) {
		expandListeners.add(listener);
	}

	void setFilter(@Nullable TreeFilter filter) {
		this.filter = filter;
	}

	/** Runs the callback on the tree if it applies. */
	public void applyCallback(@NotNull TreeCallback callback) {
		if (callback.isApplicable()) {
			callback.apply(tree);
		}
	}

	public boolean visitItems(@NotNull TreeItemVisitor visitor) {
		return visitor.visit();
	}

	/** Hands the event on to the tree's listeners. */
	public void handleEvent(@NotNull UiEvent event) {
		tree.notifyListeners(event.getType(), event.getEvent());
	}

	/** Runs the runnable on the UI thread once the updates queued so far are done. */
	public void invokeAfterUpdate(@NotNull Runnable runnable) {
		tree.getDisplay().asyncExec(() -> {
			// The tree may be disposed between posting and running, and the runnable is then
			// dropped.
			if (!tree.isDisposed()) {
				runnable.run();
			}
		});
	}

	@Nullable
	public AbstractTreeItem getRoot() {
		return root;
	}

	/** Shows the children of the item, read from the model; null empties the view. */
	public void setRoot(@Nullable AbstractTreeItem item) {
		root = item;
		updateView();
	}

	@Override
	public List<? extends AbstractTreeItem> getRootItems() {
		// Without a root a new, empty list is returned on each call.
		return root != null ? root.getChildren() : new ArrayList<>();
	}

	/** Reads the items' children from the model again and rebuilds the widget items. */
	public void updateView() {
		if (tree.isDisposed()) {
			return;
		}
		// Taken before removeAll, which disposes the widget items and with them the selection; the
		// item objects survive because readChildren reuses them.
		final List<AbstractTreeItem> selected = getSelectedItems();
		// Redraw is turned back on in the finally block, also on the early return for a null root.
		tree.setRedraw(false);
		try {
			tree.removeAll();
			if (root == null) {
				return;
			}
			readChildren(root);
			final Set<Object> match = new HashSet<>();
			final List<Object> mustNotBeRemoved = new ArrayList<>();
			if (filter != null) {
				// Only the root's direct children are tested, and a shown top-level item is filled
				// with its whole subtree. A child passes when the filter put it in either
				// collection: with children a, b, c, match {a} and mustNotBeRemoved [c] show a and
				// c.
				filter.collectMatches(this, match, mustNotBeRemoved);
			}
			for (AbstractTreeItem child : root.getChildren()) {
				if (filter == null || match.contains(child) || mustNotBeRemoved.contains(child)) {
					fill(new TreeItem(tree, SWT.NONE), child);
				}
			}
			// Selected items that are gone from the model or filtered out have no widget and are
			// dropped from the selection.
			setSelection(selected);
		} finally {
			tree.setRedraw(true);
		}
	}

	public void expandAll() {
		if (root == null) {
			return;
		}
		for (TreeItemIterator it = new TreeItemIterator(root); it.hasNext();) {
			final AbstractTreeItem item = it.next();
			// The hidden root and items without children are skipped.
			if (item != root && !item.getChildren().isEmpty()) {
				setExpanded(item, true);
			}
		}
	}

	public void setExpanded(@NotNull AbstractTreeItem item, boolean expanded) {
		// An unchanged state means no widget change and no event.
		if (item.isExpanded() == expanded) {
			return;
		}
		if (expanded) {
			item.expand();
		} else {
			item.collapse();
		}
		// An item without a widget, such as one the filter hides, still records the state, and
		// fill applies it once the item is shown again.
		final TreeItem widget = find(item);
		if (widget != null) {
			widget.setExpanded(expanded);
		}
		fireExpanded(item, expanded);
	}

	@Nullable
	public AbstractTreeItem getItem(@NotNull TreeItem widget) {
		return (AbstractTreeItem)widget.getData();
	}

	@Nullable
	public AbstractTreeItem getSelectedItem() {
		final TreeItem[] selection = tree.getSelection();
		return selection.length > 0 ? getItem(selection[0]) : null;
	}

	@NotNull
	public List<AbstractTreeItem> getSelectedItems() {
		final List<AbstractTreeItem> items = new ArrayList<>();
		for (TreeItem widget : tree.getSelection()) {
			// Every widget made by fill carries its item as data.
			items.add(getItem(widget));
		}
		return items;
	}

	/** The path from the root to each selected item. */
	@NotNull
	public List<TreeItemPath> getSelectionPaths() {
		final List<TreeItemPath> paths = new ArrayList<>();
		for (AbstractTreeItem item : getSelectedItems()) {
			paths.add(new TreeItemPath(item));
		}
		return paths;
	}

	public void selectItem(@NotNull AbstractTreeItem item) {
		final TreeItem widget = find(item);
		if (widget != null) {
			tree.setSelection(widget);
		}
	}

	public void setSelection(@NotNull List items) {
		final List<TreeItem> widgets = new ArrayList<>();
		for (Object item : items) {
			// The raw list is cast element by element, so each element must be an
			// AbstractTreeItem.
			final TreeItem widget = find((AbstractTreeItem)item);
			if (widget != null) {
				widgets.add(widget);
			}
		}
		tree.setSelection(widgets.toArray(new TreeItem[0]));
	}

	public void showItem(@NotNull AbstractTreeItem item) {
		final TreeItem widget = find(item);
		if (widget != null) {
			tree.showItem(widget);
		}
	}

	/** Brings the item's children in line with the model, keeping the items of known nodes. */
	private void readChildren(@NotNull AbstractTreeItem item) {
		// Keyed by identity, so a node matches only the very object returned before, not an equal
		// one. Example: with items for nodes a and b and the model now returning b, a, c, a and b
		// keep their items and expanded state, c gets a new TreeItemNode, and items of nodes no
		// longer returned are left out.
		final Map<Object, AbstractTreeItem> known = new IdentityHashMap<>();
		for (AbstractTreeItem child : item.getChildren()) {
			known.put(child.getValue(), child);
		}
		final List<AbstractTreeItem> children = new ArrayList<>();
		for (Object node : model.getChildren(item.getValue())) {
			final AbstractTreeItem child = known.get(node);
			children.add(child != null ? child : new TreeItemNode(node));
		}
		item.setChildren(children);
		// Recursing after setChildren brings the whole item subtree in line with the model.
		for (AbstractTreeItem child : children) {
			readChildren(child);
		}
	}

	private void fill(@NotNull TreeItem widget, @NotNull AbstractTreeItem item) {
		widget.setData(item);
		widget.setText(model.getText(item.getValue()));
		for (AbstractTreeItem child : item.getChildren()) {
			fill(new TreeItem(widget, SWT.NONE), child);
		}
		// Set after the child widgets exist, so an expanded item has subitems to show.
		widget.setExpanded(item.isExpanded());
	}

	@Nullable
	private TreeItem find(@NotNull AbstractTreeItem item) {
		return find(tree.getItems(), item);
	}

	@Nullable
	private static TreeItem find(@NotNull TreeItem[] widgets, @NotNull AbstractTreeItem item) {
		for (TreeItem widget : widgets) {
			// Compared by identity with the object fill stored.
			if (widget.getData() == item) {
				return widget;
			}
			// Depth-first through every level, so each lookup may visit all widgets.
			final TreeItem found = find(widget.getItems(), item);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void onExpanded(@NotNull Event event, boolean expanded) {
		final AbstractTreeItem item = getItem((TreeItem)event.item);
		// Widgets without item data are ignored.
		if (item == null) {
			return;
		}
		if (expanded) {
			item.expand();
		} else {
			item.collapse();
		}
		fireExpanded(item, expanded);
	}

	private void fireExpanded(@NotNull AbstractTreeItem item, boolean expanded) {
		for (TreeExpandListener listener : expandListeners) {
			if (expanded) {
				listener.itemExpanded(item);
			} else {
				listener.itemCollapsed(item);
			}
		}
	}
}

package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An item of a tree view: a value, the child items under it and an expanded flag.
 */
public abstract class AbstractTreeItem {

	private final List<AbstractTreeItem> children = new ArrayList<>();
	@Nullable
	private AbstractTreeItem parent;
	@Nullable
	private Object value;
	private boolean expanded;

	protected AbstractTreeItem(@Nullable Object value) {
		this.value = value;
	}

	@Nullable
	public Object getValue() {
		return value;
	}

	public void setValue(@Nullable Object value) {
		this.value = value;
	}

	@Nullable
	public AbstractTreeItem getParent() {
		return parent;
	}

	/**
	 * The child items in display order; the view adds and removes items here, setting their parent.
	 */
	public List<AbstractTreeItem> getChildren() {
		return children;
	}

	/**
	 * Zero for the root item, one for its children and so on.
	 */
	public int getDepth() {
		int depth = 0;
		for (AbstractTreeItem item = parent; item != null; item = item.parent) {
			depth++;
		}
		return depth;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void expand() {
		expanded = true;
	}

	public void collapse() {
		expanded = false;
	}

	/**
	 * Replaces the children; each new child gets this item as its parent.
	 */
	public void setChildren(@NotNull List<AbstractTreeItem> items) {
		children.clear();
		for (AbstractTreeItem item : items) {
			item.parent = this;
			children.add(item);
		}
	}
}

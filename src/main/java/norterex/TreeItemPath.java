package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The items from the root down to one item of a tree view, e.g. one selected path.
 */
public final class TreeItemPath {

	private final List<AbstractTreeItem> items;

	public TreeItemPath(@NotNull AbstractTreeItem last) {
		List<AbstractTreeItem> list = new ArrayList<>();
		for (AbstractTreeItem item = last; item != null; item = item.getParent()) {
			list.add(item);
		}
		Collections.reverse(list);
		items = list;
	}

	public int getItemCount() {
		return items.size();
	}

	@NotNull
	public AbstractTreeItem getItem(int index) {
		return items.get(index);
	}
}

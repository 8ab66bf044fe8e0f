/*
 * Iterates a tree item's subtree in pre-order with an explicit stack; an item's children are read
 * only when next returns that item, so the root comes first.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Visits a tree item and all items below it, depth first, parents before their children.
 */
public class TreeItemIterator implements Iterator<AbstractTreeItem> {

	private final Deque<AbstractTreeItem> pending = new ArrayDeque<>();

	public TreeItemIterator(@NotNull AbstractTreeItem root) {
		pending.push(root);
	}

	@Override
	public boolean hasNext() {
		return !pending.isEmpty();
	}

	@Override
	public AbstractTreeItem next() {
		if (pending.isEmpty()) {
			throw new NoSuchElementException();
		}
		AbstractTreeItem item = pending.pop();
		// Children are pushed last to first so the first child is popped next; children A, B, C
		// come out as A, then A's subtree, then B.
		for (int i = item.getChildren().size() - 1; i >= 0; i--) {
			pending.push(item.getChildren().get(i));
		}
		return item;
	}
}

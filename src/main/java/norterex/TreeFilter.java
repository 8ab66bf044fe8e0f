package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Search filter of a tree view: keeps the top-level items whose text matches the typed pattern,
 * together with the parents of matching items.
 */
public abstract class TreeFilter {

	@Nullable
	private FileMatcher pattern;

	@NotNull
	public abstract FileMatcher createPattern(@NotNull String text);

	/**
	 * The text of an item that the pattern is matched against.
	 */
	protected abstract String getText(@NotNull Object node);

	/**
	 * Sets the typed text; an empty text matches every item.
	 */
	public void setText(@Nullable String text) {
		pattern = text == null || text.isEmpty() ? null : createPattern(text);
	}

	/**
	 * Adds the matching top-level items of the view to match.
	 */
	protected void collectMatches(TreeViewBase treeView, Set match, List mustNotBeRemoved) {
		addMatches(treeView.getRootItems(), mustNotBeRemoved, match);
	}

	/**
	 * Adds the matching items of the list to match, and their parents to mustNotBeRemoved.
	 */
	@SuppressWarnings({"unchecked"})
	protected final void addMatches(List items, List mustNotBeRemoved, Set match) {
		for (Object element : items) {
			AbstractTreeItem item = (AbstractTreeItem)element;
			String text = getText(item);
			if (pattern == null || text != null && pattern.matches(text)) {
				match.add(item);
				AbstractTreeItem parent = item.getParent();
				if (parent != null && !mustNotBeRemoved.contains(parent)) {
					mustNotBeRemoved.add(parent);
				}
			}
		}
	}
}

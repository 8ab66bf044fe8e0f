package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Attaches a search filter to a tree view: from then on the view shows only the items the filter
 * keeps.
 */
public final class TreeFilters {
	private TreeFilters() {
	}

	public static void install(@NotNull TreeView view, @NotNull TreeFilter filter) {
		view.setFilter(filter);
		view.updateView();
	}
}

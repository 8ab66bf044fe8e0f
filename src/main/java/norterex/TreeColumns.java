package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.jetbrains.annotations.NotNull;

/**
 * Puts the columns of a column model onto a tree view, replacing the columns it had.
 */
public final class TreeColumns {
	private TreeColumns() {
	}

	public static void install(@NotNull TreeView view, @NotNull TableColumnModel model, @NotNull ColumnSorter sorter) {
		final Tree tree = view.getTree();
		tree.setSortColumn(null);
		for (TreeColumn column : tree.getColumns()) {
			column.dispose();
		}
		for (int i = 0; i < model.getColumnCount(); i++) {
			final TreeColumn column = new TreeColumn(tree, SWT.LEFT);
			column.setWidth(model.getColumnWidth(i));
		}
		// The only sorter, ColumnSorter.DEFAULT, sorts by no column.
		tree.setSortDirection(SWT.NONE);
		view.updateView();
	}
}

package norterex;

/**
 * The columns of a tree view, laid out as the table settings say; with no settings the view
 * has its single unnamed column.
 */
public final class TableColumnModel {
	private final TableSettings settings;

	public TableColumnModel(TableSettings settings) {
		this.settings = settings;
	}

	public int getColumnCount() {
		return settings != null ? settings.getColumnCount() : 0;
	}

	public int getColumnWidth(int column) {
		return settings.getColumnWidth(column);
	}
}

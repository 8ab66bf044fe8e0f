package norterex;

/**
 * The stored layout of a table's columns: how many there are and their widths in pixels.
 */
public interface TableSettings {
	int getColumnCount();

	int getColumnWidth(int column);
}

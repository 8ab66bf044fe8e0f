package norterex;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the content of one cell of an owner-drawn table or tree and reports its size.
 */
public interface CellRenderer {

	/**
	 * Paints at x, y within the given width; event is the SWT paint event of the item.
	 */
	void paint(int x, int y, int width, @NotNull Event event);

	int getWidth();

	int getHeight();
}

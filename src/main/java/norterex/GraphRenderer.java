package norterex;

import org.eclipse.swt.widgets.Canvas;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the commit graph of a graph table and counts the graph elements (lines, nodes, labels)
 * it painted, for the repaint statistics.
 */
public interface GraphRenderer {

	/** The control the graph is painted on; set once the table control is built. */
	void setCanvas(@NotNull Canvas canvas);

	/** Starts a new count, before a paint. */
	void resetElementCount();

	/** The elements painted since the last reset. */
	int getElementCount();
}

package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the columns of the log graph table right of the message (author, date, id): a cell of
 * the row from x, as wide as the column's value says, painted within its paddings.
 */
public abstract class AuxColumnBase extends GraphColumnBase {

    /**
     * Paints the cell that starts at x and is width wide; y is the top of the text, maxX the
     * right end of the text.
     */
    protected abstract void paint(GraphItem item, @NotNull ColumnValue value, int x, int paddingLeft, int paddingRight, int width, int y,
                                  int maxX, boolean detached, boolean rowUpdated, boolean focused, Color color1, Color color2, GC gc,
                                  Display display, Event event);

    /** The cell is left to right; top is the top of its text. */
    @Override
    protected void draw(GraphItem obj, @NotNull ColumnValue marks, int xPosition, int top, int bottom, int left, int right, int rowWidth,
                        boolean detached, boolean rowUpdated, boolean focused, Color color1, Color color2, GC gc, Display display,
                        Event event) {
        paint(obj, marks, left, xPosition, xPosition, right - left, top, right - xPosition, detached, rowUpdated, focused, color1, color2, gc,
              display, event);
    }
}

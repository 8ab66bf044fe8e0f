/*
 * Fixes how auxiliary columns paint: paint first sets the graphics context's foreground to a theme
 * color for the item's text key, then passes its arguments on to the subclass's paintContent,
 * which draws the cell.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class AuxColumnRenderer extends AuxColumnBase {
    protected abstract void paintContent(GraphItem item, @NotNull ColumnValue obj, int index, int paddingLeft, int paddingRight, int scrolledX,
                                         int y, int maxX, boolean detached, boolean rowUpdated, boolean focused, Color color1, Color color2,
                                         org.eclipse.swt.graphics.GC gc, Display display, Event event);

    @Override
    protected final void paint(GraphItem item, @NotNull ColumnValue value, int x, int paddingLeft, int paddingRight, int rowWidth, int y,
            int maxX, boolean detached, boolean rowUpdated, boolean focused, Color color1, Color color2, org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        // Runs before paintContent, so text the subclass draws without choosing its own color gets
        // the theme color.
        gc.setForeground(ThemeColors.getColor(getTextKey(item), display));

        paintContent(item, value, x, paddingLeft, paddingRight, rowWidth, y, maxX, detached, rowUpdated, focused, color1, color2, gc, display, event);
    }

    @NotNull
    protected String getTextKey(GraphItem item) {
        // Default key for every item; subclasses override getTextKey to pick a color per item.
        return "graph.auxColumn.text";
    }
}

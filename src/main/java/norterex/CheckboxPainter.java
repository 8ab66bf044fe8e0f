package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Draws a check box into a cell: a square frame with a check mark inside.
 */
final class CheckboxPainter {
    private CheckboxPainter() {
    }

    /**
     * Draws a box of the given size at x, y; in a selected row it is drawn in the selection's text
     * colour.
     */
    static void drawCheckbox(int x, int y, int size, boolean selected, boolean checked, @NotNull GC gc) {
        final int color = selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_WIDGET_FOREGROUND;
        gc.setForeground(gc.getDevice().getSystemColor(color));
        final int box = size - 2;
        gc.drawRectangle(x, y + 1, box, box);
        if (checked) {
            final int lineWidth = gc.getLineWidth();
            gc.setLineWidth(Math.max(1, size / 8));
            gc.drawPolyline(new int[] {x + box / 4, y + 1 + box / 2, x + box * 2 / 5, y + 1 + box * 3 / 4, x + box * 3 / 4, y + 1 + box / 4});
            gc.setLineWidth(lineWidth);
        }
    }
}

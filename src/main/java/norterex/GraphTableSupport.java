package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.jetbrains.annotations.NotNull;

/**
 * Adds hover tooltips to a graph table: resting the mouse on a row shows the decorator's tooltip,
 * moving off the row hides it.
 */
final class GraphTableSupport {
    private GraphTableSupport() {
    }

    static void install(@NotNull HitTester table, @NotNull GraphTableDecorator decorator) {
        if (!(table instanceof GraphTableControl control))
            return;
        final Canvas canvas = table.getCanvas();
        final Object[] hoveredRow = new Object[1];
        canvas.addListener(SWT.MouseHover, e -> {
            final Pair hit = table.hitTest(e.x, e.y);
            hoveredRow[0] = hit != null ? hit.getFirst() : null;
            canvas.setToolTipText(decorator.getTooltip(control, e.x, e.y));
        });
        canvas.addListener(SWT.MouseMove, e -> {
            final Pair hit = table.hitTest(e.x, e.y);
            if (hoveredRow[0] != null && (hit == null || hit.getFirst() != hoveredRow[0])) {
                hoveredRow[0] = null;
                canvas.setToolTipText(null);
            }
        });
    }
}

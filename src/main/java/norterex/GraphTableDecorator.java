package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the tooltip of a graph table row from the table's model: the ref names over the ref
 * labels, else the row's text and details.
 */
public final class GraphTableDecorator {
    /** The tooltip for the point on the table's canvas; null when there is no row or no text. */
    @Nullable
    public String getTooltip(@NotNull GraphTableControl table, int x, int y) {
        final Pair hit = table.hitTest(x, y);
        if (hit == null)
            return null;
        final int index = table.getRows().indexOf(hit.getFirst());
        final MessageBuffer buffer = new MessageBuffer();
        table.getModel().buildTooltip(index, table.getCanvas().getClientArea().width, buffer, new HoverEvent(x, y, index));
        return buffer.length() > 0 ? buffer.getText() : null;
    }
}

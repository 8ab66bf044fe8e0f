package norterex;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a graph table control shows: its rows, and how a row is painted and explained in a tooltip.
 */
public interface TableModel {
    @NotNull
    List getRows();

    void paintRow(@NotNull PaintContext p, int index, boolean selected, @NotNull GC gc, @NotNull Display display,
                  @NotNull Event event);

    void buildTooltip(int index, int innerWidth, @NotNull MessageSink output, @NotNull HoverEvent event);

    /** The label painted at x on the row; null when there is none. */
    @Nullable
    default Object labelAt(@NotNull Object row, int x) {
        return null;
    }
}

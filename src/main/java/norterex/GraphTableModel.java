package norterex;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table model of a graph table: the rows of the renderer's row model, each painted by the
 * layers in order (the first layer paints the background). The tooltip comes from the renderer.
 */
public final class GraphTableModel implements TableModel {
    @NotNull
    private final List<AbstractGraphRenderer> layers;
    @NotNull
    private final AbstractGraphRenderer renderer;

    /** The layers and the renderer must be {@link AbstractGraphRenderer}s. */
    public GraphTableModel(@NotNull List layers, @NotNull GraphRenderer renderer) {
        this.layers = (List<AbstractGraphRenderer>) layers;
        this.renderer = (AbstractGraphRenderer) renderer;
    }

    @Override
    @NotNull
    public List getRows() {
        return renderer.getModel().getRows();
    }

    @Override
    public void paintRow(@NotNull PaintContext p, int index, boolean selected, @NotNull GC gc, @NotNull Display display,
                         @NotNull Event event) {
        for (AbstractGraphRenderer layer : layers) {
            layer.paintRow(p, index, selected, gc, display, event);
        }
    }

    @Override
    public void buildTooltip(int index, int innerWidth, @NotNull MessageSink output, @NotNull HoverEvent event) {
        renderer.buildTooltip((GraphRow) getRows().get(index), innerWidth, output, event);
    }

    @Override
    @Nullable
    public Object labelAt(@NotNull Object row, int x) {
        return renderer.labelAt(row, x);
    }
}

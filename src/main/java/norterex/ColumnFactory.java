package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the cell renderers of a tree's columns at the screen scale of the tree.
 */
final class ColumnFactory {
    /** The whole-number screen scale the renderers size their parts by. */
    final int scale;

    ColumnFactory(@NotNull Control control) {
        this.scale = Dpi.getScale(control);
    }
}

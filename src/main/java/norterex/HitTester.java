package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Canvas;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph table control: its rows, focus and selection, the row at a point, and the canvas it
 * paints on.
 */
interface HitTester {

    /** The rows shown, in order. */
    @NotNull
    List getRows();

    @Nullable
    Object getFocusedRow();

    /** The selected rows. */
    @NotNull
    java.util.Set getSelectedRows();

    /** What the table shows of its rows now, to be shown again with a later graph. */
    @NotNull
    default CacheEntry getLayout() {
        return new CacheEntry(getSelectedRows());
    }

    /** Selects the rows; notify tells the selection listeners. */
    void setSelection(boolean notify, @NotNull List rows);

    /**
     * The row at the point, paired with the graph element hit there (null for none); null when no
     * row is there.
     */
    @Nullable
    Pair hitTest(int x, int y);

    /** Loads the rows again from the model. */
    void reload();

    void addRowListener(@NotNull RowRangeListener listener);

    @NotNull
    Canvas getCanvas();
}

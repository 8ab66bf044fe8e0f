package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table control painted on a canvas: one row of the model per line, a vertical scroll bar,
 * a click selects the row under the mouse (Ctrl adds it, Shift extends to it); a press on a selected
 * row keeps the selection for a drag, its release with no drag selects the row alone. Selection
 * changes made with notify send an SWT.Selection event from the canvas.
 */
public class GraphTableControl implements HitTester {
    @NotNull
    private final Canvas canvas;
    @NotNull
    private final TableModel model;
    private final List<RowRangeListener> rowListeners = new CopyOnWriteArrayList<>();
    private List rows = Collections.emptyList();
    private Set selectedRows = new LinkedHashSet();
    @Nullable
    private Object focusedRow;
    private int topRow;
    /** The selected row a plain press was on, selected alone on release unless a drag began. */
    @Nullable
    private Object pressedRow;

    public GraphTableControl(@NotNull Composite parent, @NotNull TableModel model) {
        this.model = model;
        canvas = new Canvas(parent, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
        canvas.addListener(SWT.Paint, this::onPaint);
        canvas.addListener(SWT.Resize, e -> updateScrollBar());
        canvas.addListener(SWT.MouseDown, this::onMouseDown);
        canvas.addListener(SWT.MouseUp, this::onMouseUp);
        canvas.addListener(SWT.DragDetect, e -> pressedRow = null);
        final ScrollBar bar = canvas.getVerticalBar();
        if (bar != null) {
            bar.addListener(SWT.Selection, e -> {
                topRow = bar.getSelection();
                canvas.redraw();
            });
        }
        canvas.addListener(SWT.MouseVerticalWheel, e -> scrollTo(topRow - e.count));
    }

    @NotNull
    public TableModel getModel() {
        return model;
    }

    @Override
    @NotNull
    public Canvas getCanvas() {
        return canvas;
    }

    @Override
    @NotNull
    public List getRows() {
        return rows;
    }

    @Override
    @Nullable
    public Object getFocusedRow() {
        return focusedRow;
    }

    @NotNull
    public Set getSelectedRows() {
        return Collections.unmodifiableSet(selectedRows);
    }

    @Override
    public void setSelection(boolean notify, @NotNull List rows) {
        selectedRows = new LinkedHashSet(rows);
        focusedRow = rows.isEmpty() ? null : rows.get(0);
        if (focusedRow != null)
            showRow(this.rows.indexOf(focusedRow));
        canvas.redraw();
        if (notify)
            canvas.notifyListeners(SWT.Selection, new Event());
    }

    @Override
    @Nullable
    public Pair hitTest(int x, int y) {
        final int index = topRow + y / getRowHeight();
        if (y < 0 || index < 0 || index >= rows.size())
            return null;
        return new Pair(rows.get(index), model.labelAt(rows.get(index), x));
    }

    /**
     * Takes the model's rows; the selection is what computeSelection picks from them. The
     * selection listeners are told when it changed.
     */
    @Override
    public void reload() {
        rows = new ArrayList(model.getRows());
        final Set previous = selectedRows;
        final Pair2 selection = computeSelection(rows, rows);
        selectedRows = new LinkedHashSet((Set) selection.getFirst());
        if (focusedRow != null && !selectedRows.contains(focusedRow))
            focusedRow = selectedRows.isEmpty() ? null : selectedRows.iterator().next();
        topRow = Math.max(0, Math.min(topRow, rows.size() - 1));
        updateScrollBar();
        canvas.redraw();
        if (!previous.equals(selectedRows))
            canvas.notifyListeners(SWT.Selection, new Event());
    }

    @Override
    public void addRowListener(@NotNull RowRangeListener listener) {
        rowListeners.add(listener);
    }

    /**
     * The rows to select after a reload, paired with whether the pick is the working tree's row.
     * By default the selected rows that are still shown stay selected; a new graph's rows are new
     * objects, so a row is known again by its identity (commit id or change scope).
     */
    @NotNull
    protected Pair2 computeSelection(@NotNull List allRows, @NotNull List filteredRows) {
        final Set selectedIds = new HashSet();
        for (Object row : selectedRows) {
            selectedIds.add(row instanceof Identifiable identifiable ? identifiable.getObjectId() : row);
        }
        final Set kept = new LinkedHashSet();
        for (Object row : filteredRows) {
            if (selectedIds.contains(row instanceof Identifiable identifiable ? identifiable.getObjectId() : row))
                kept.add(row);
        }
        return new Pair2(kept, false);
    }

    /** Paints the rows in the dirty area and tells the row listeners which rows are shown. */
    protected void onPaint(Event event) {
        final GC gc = event.gc;
        final Rectangle area = canvas.getClientArea();
        gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        gc.fillRectangle(event.x, event.y, event.width, event.height);
        final int rowHeight = getRowHeight();
        final int first = topRow + Math.max(0, event.y / rowHeight);
        final int last = Math.min(rows.size() - 1, topRow + (event.y + event.height) / rowHeight);
        for (int index = first; index <= last; index++) {
            final PaintContext p = new PaintContext((index - topRow) * rowHeight, area.width, rowHeight);
            model.paintRow(p, index, selectedRows.contains(rows.get(index)), gc, canvas.getDisplay(), event);
        }
        if (first <= last) {
            for (RowRangeListener listener : rowListeners) {
                listener.rowsShown(first, last);
            }
        }
    }

    protected int getRowHeight() {
        final GC gc = new GC(canvas);
        try {
            return gc.getFontMetrics().getHeight() + 4;
        }
        finally {
            gc.dispose();
        }
    }

    private void onMouseDown(Event event) {
        final Pair hit = hitTest(event.x, event.y);
        if (hit == null || event.button != 1)
            return;
        final Object row = hit.getFirst();
        pressedRow = null;
        final List selection = new ArrayList();
        if ((event.stateMask & SWT.MOD1) != 0) {
            selection.addAll(selectedRows);
            if (!selection.remove(row))
                selection.add(0, row);
        }
        else if ((event.stateMask & SWT.SHIFT) != 0 && focusedRow != null && rows.contains(focusedRow)) {
            final int from = rows.indexOf(focusedRow);
            final int to = rows.indexOf(row);
            selection.add(focusedRow);
            for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
                if (rows.get(i) != focusedRow)
                    selection.add(rows.get(i));
            }
        }
        else if (selectedRows.contains(row)) {
            pressedRow = row;
            return;
        }
        else {
            selection.add(row);
        }
        setSelection(true, selection);
    }

    private void onMouseUp(Event event) {
        final Object row = pressedRow;
        pressedRow = null;
        if (row != null && rows.contains(row))
            setSelection(true, List.of(row));
    }

    private void showRow(int index) {
        // a canvas not laid out yet (its tab never shown) shows no rows to scroll to
        if (index < 0 || canvas.getClientArea().height == 0)
            return;
        final int visible = Math.max(1, canvas.getClientArea().height / getRowHeight());
        if (index < topRow)
            scrollTo(index);
        else if (index >= topRow + visible)
            scrollTo(index - visible + 1);
    }

    private void scrollTo(int row) {
        topRow = Math.max(0, Math.min(row, rows.size() - 1));
        final ScrollBar bar = canvas.getVerticalBar();
        if (bar != null)
            bar.setSelection(topRow);
        canvas.redraw();
    }

    private void updateScrollBar() {
        final ScrollBar bar = canvas.getVerticalBar();
        if (bar == null)
            return;
        final int visible = Math.max(1, canvas.getClientArea().height / getRowHeight());
        bar.setValues(topRow, 0, Math.max(rows.size(), 1), Math.min(visible, Math.max(rows.size(), 1)), 1, visible);
    }
}

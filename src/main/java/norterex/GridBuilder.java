package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;

/**
 * Lays the controls of a panel out in a grid by column and row: the columns are added as plain
 * columns (as wide as their widest control), fill columns (taking the width left over) and gap
 * columns (a fixed space), the rows as they are needed; a control may span several columns and
 * rows. {@link #begin()} sets up the common form of a label column and a fill column.
 */
public final class GridBuilder {
    private static final int GAP = 10;
    private static final int SPACING = 5;
    private static final int MARGIN = 5;

    private enum ColumnKind {
        PLAIN, FILL, GAP
    }

    private record Cell(int column, int row, int columnSpan, int rowSpan, boolean grabHorizontal, boolean grabVertical,
                        boolean fillHorizontal, boolean fillVertical) {
    }

    private final Composite composite;
    private final List<ColumnKind> columns = new ArrayList<>();
    private final Map<Control, Cell> cells = new LinkedHashMap<>();
    private int rows;
    private int currentRow = -1;
    private int currentColumn = -1;

    private GridBuilder(@NotNull Composite composite) {
        this.composite = composite;
        composite.setLayout(new GridBuilderLayout());
    }

    /**
     * A builder that lays out the composite's controls from now on.
     */
    @NotNull
    public static GridBuilder create(@NotNull Composite composite) {
        return new GridBuilder(composite);
    }

    @NotNull
    public static GridBuilder of(@NotNull Composite composite) {
        return create(composite);
    }

    /**
     * Lets the path chooser's control take the width of its parent, as a form's single row does.
     */
    public static void applyDefault(@NotNull PathChooser chooser) {
        final GridBuilder builder = create(chooser.getControl().getParent());
        builder.addFillColumn();
        builder.add(chooser.getControl(), 0, builder.addRow());
    }

    public int addRow() {
        currentRow = rows++;
        return currentRow;
    }

    public int nextRow() {
        return addRow();
    }

    public int addColumn() {
        return addColumn(ColumnKind.PLAIN);
    }

    public int addFillColumn() {
        return addColumn(ColumnKind.FILL);
    }

    public int addGapColumn() {
        return addColumn(ColumnKind.GAP);
    }

    private int addColumn(@NotNull ColumnKind kind) {
        columns.add(kind);
        currentColumn = columns.size() - 1;
        return currentColumn;
    }

    public int currentColumn() {
        return currentColumn;
    }

    public int currentRow() {
        return currentRow;
    }

    public int lastRow() {
        return rows - 1;
    }

    /**
     * Starts a row of the form of a label column and a fill column (set up at the first call).
     */
    public void begin() {
        if (columns.isEmpty()) {
            addColumn();
            addFillColumn();
        }
        addRow();
    }

    /**
     * Ends the row begun; the panel is laid out again.
     */
    public void end() {
        composite.layout(true);
    }

    /**
     * The column of the row's content (the fill column of {@link #begin()}).
     */
    public int defaults() {
        return Math.min(1, columns.size() - 1);
    }

    /**
     * The column of the row's label (the first column of {@link #begin()}).
     */
    public int rowDefaults() {
        return 0;
    }

    public void add(@NotNull Control control, int column, int row) {
        add(control, column, row, 1, 1);
    }

    public void add(@NotNull Control control, int column, int row, int columnSpan, int rowSpan) {
        add(control, column, row, columnSpan, rowSpan, false, false, true, false);
    }

    /**
     * Places the control at the column and row; a control in a fill column, or with
     * fillHorizontal, takes the width of its cell, and with grabVertical its row takes the
     * height left over.
     */
    public void add(@NotNull Control control, int column, int row, int columnSpan, int rowSpan, boolean grabHorizontal,
                    boolean grabVertical, boolean fillHorizontal, boolean fillVertical) {
        while (columns.size() < column + columnSpan) {
            columns.add(ColumnKind.PLAIN);
        }
        rows = Math.max(rows, row + rowSpan);
        cells.put(control, new Cell(column, row, columnSpan, rowSpan, grabHorizontal, grabVertical, fillHorizontal, fillVertical));
    }

    /**
     * Places the controls in their cells; columns and rows take the size of their largest
     * single-span control, and the last row a control spans what the control lacks in height.
     */
    private final class GridBuilderLayout extends Layout {
        @Override
        protected Point computeSize(Composite parent, int widthHint, int heightHint, boolean flushCache) {
            final int[] widths = columnWidths(flushCache);
            final int[] heights = rowHeights(flushCache);
            final int width = sum(widths) + SPACING * Math.max(0, widths.length - 1) + 2 * MARGIN;
            final int height = sum(heights) + SPACING * Math.max(0, heights.length - 1) + 2 * MARGIN;
            return new Point(widthHint != SWT.DEFAULT ? widthHint : width, heightHint != SWT.DEFAULT ? heightHint : height);
        }

        @Override
        protected void layout(Composite parent, boolean flushCache) {
            final Rectangle area = parent.getClientArea();
            final int[] widths = columnWidths(flushCache);
            final int[] heights = rowHeights(flushCache);
            distribute(widths, area.width - 2 * MARGIN - SPACING * Math.max(0, widths.length - 1), fillColumns());
            distribute(heights, area.height - 2 * MARGIN - SPACING * Math.max(0, heights.length - 1), grabRows());
            for (Map.Entry<Control, Cell> entry : cells.entrySet()) {
                final Control control = entry.getKey();
                final Cell cell = entry.getValue();
                if (control.isDisposed()) {
                    continue;
                }
                final int x = area.x + MARGIN + offset(widths, cell.column());
                final int y = area.y + MARGIN + offset(heights, cell.row());
                final int cellWidth = offset(widths, cell.column() + cell.columnSpan()) - offset(widths, cell.column()) - SPACING;
                final int cellHeight = offset(heights, cell.row() + cell.rowSpan()) - offset(heights, cell.row()) - SPACING;
                final Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
                final boolean fillWidth = cell.fillHorizontal() || columns.get(cell.column()) == ColumnKind.FILL;
                control.setBounds(x, y, fillWidth ? cellWidth : Math.min(size.x, cellWidth),
                        cell.fillVertical() || cell.grabVertical() ? cellHeight : Math.min(size.y, cellHeight));
            }
        }

        private int[] columnWidths(boolean flushCache) {
            final int[] widths = new int[columns.size()];
            for (int column = 0; column < widths.length; column++) {
                widths[column] = columns.get(column) == ColumnKind.GAP ? GAP : 0;
            }
            for (Map.Entry<Control, Cell> entry : cells.entrySet()) {
                final Cell cell = entry.getValue();
                if (cell.columnSpan() == 1 && !entry.getKey().isDisposed()) {
                    widths[cell.column()] = Math.max(widths[cell.column()], entry.getKey().computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache).x);
                }
            }
            return widths;
        }

        private int[] rowHeights(boolean flushCache) {
            final int[] heights = new int[Math.max(rows, 0)];
            for (Map.Entry<Control, Cell> entry : cells.entrySet()) {
                final Cell cell = entry.getValue();
                if (cell.rowSpan() == 1 && !entry.getKey().isDisposed()) {
                    heights[cell.row()] = Math.max(heights[cell.row()], entry.getKey().computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache).y);
                }
            }
            for (Map.Entry<Control, Cell> entry : cells.entrySet()) {
                final Cell cell = entry.getValue();
                if (cell.rowSpan() > 1 && !entry.getKey().isDisposed()) {
                    final int spanned = offset(heights, cell.row() + cell.rowSpan()) - offset(heights, cell.row()) - SPACING;
                    heights[cell.row() + cell.rowSpan() - 1] += Math.max(0, entry.getKey().computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache).y - spanned);
                }
            }
            return heights;
        }

        private boolean[] fillColumns() {
            final boolean[] fill = new boolean[columns.size()];
            for (int column = 0; column < fill.length; column++) {
                fill[column] = columns.get(column) == ColumnKind.FILL;
            }
            for (Cell cell : cells.values()) {
                fill[cell.column()] |= cell.grabHorizontal();
            }
            return fill;
        }

        private boolean[] grabRows() {
            final boolean[] grab = new boolean[Math.max(rows, 0)];
            for (Cell cell : cells.values()) {
                grab[cell.row()] |= cell.grabVertical();
            }
            return grab;
        }
    }

    /**
     * Shares the space left over among the marked entries.
     */
    private static void distribute(@NotNull int[] sizes, int available, @NotNull boolean[] marked) {
        int count = 0;
        for (boolean mark : marked) {
            count += mark ? 1 : 0;
        }
        final int extra = available - sum(sizes);
        if (count == 0 || extra <= 0) {
            return;
        }
        for (int index = 0; index < sizes.length; index++) {
            if (marked[index]) {
                sizes[index] += extra / count;
            }
        }
    }

    /**
     * Where the entry starts: the sizes before it, each followed by the spacing.
     */
    private static int offset(@NotNull int[] sizes, int index) {
        int offset = 0;
        for (int i = 0; i < index && i < sizes.length; i++) {
            offset += sizes[i] + SPACING;
        }
        return offset;
    }

    private static int sum(@NotNull int[] sizes) {
        int sum = 0;
        for (int size : sizes) {
            sum += size;
        }
        return sum;
    }
}

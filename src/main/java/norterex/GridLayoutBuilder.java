/*
 * Lays out a composite's controls on a grid whose column and row tracks are appended in call
 * order, with each control placed at a row and column index. create installs the builder as the
 * composite's layout, so SWT calls computeSize and layout on it. Both run sizes for the columns
 * and then the rows. Each track starts at its own size or its spacer's width, AUTO tracks grow to
 * their largest single-span control, and FILL tracks split whatever room is left. layout then
 * gives each control the full area of the tracks it spans.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out a composite on a grid of columns and rows given one by one: fixed gaps (a spacer's
 * width at the least), columns and rows as wide as their controls, and fill ones that share the
 * room left. The margin adds a gap row above and below. Controls are placed at a row and column,
 * spanning rows and columns.
 */
public final class GridLayoutBuilder extends Layout {
    /**
     * Track kinds: GAP keeps its given size, AUTO grows to fit its controls, FILL also takes an
     * equal share of the leftover room.
     */
    private static final int GAP = 0;
    private static final int AUTO = 1;
    private static final int FILL = 2;

    private record Track(int kind, int size, @Nullable Spacer spacer) {
    }

    private record Cell(Control control, int row, int column, int rowSpan, int columnSpan) {
    }

    private final List<Track> columns = new ArrayList<>();
    private final List<Track> rows = new ArrayList<>();
    private final List<Cell> cells = new ArrayList<>();
    /**
     * Height of spacing rows; setMargin replaces it, so spacing rows added before setMargin keep 5
     * and later ones take the margin.
     */
    private int spacing = 5;

    private GridLayoutBuilder() {
    }

    @NotNull
    public static GridLayoutBuilder create(@NotNull Composite composite) {
        GridLayoutBuilder builder = new GridLayoutBuilder();
        composite.setLayout(builder);
        return builder;
    }

    public void addGap(int width) {
        columns.add(new Track(GAP, width, null));
    }

    /** A gap column at least as wide as the spacer says. */
    public void addGap(int width, @NotNull Spacer spacer) {
        // Stored as AUTO, so a control placed in this column can make it wider than the spacer.
        columns.add(new Track(AUTO, width, spacer));
    }

    public void addFillColumn() {
        columns.add(new Track(FILL, 0, null));
    }

    public void addColumn() {
        columns.add(new Track(AUTO, 0, null));
    }

    /** The gap around the grid; the spacing rows take it too. */
    public void setMargin(int margin) {
        spacing = margin;
        // Inserted at index 0, which moves every existing row down one; a control placed at row 0
        // before this call ends up in the margin row.
        rows.add(0, new Track(GAP, margin, null));
    }

    public void addRow() {
        rows.add(new Track(AUTO, 0, null));
    }

    public void addSpacingRow() {
        rows.add(new Track(GAP, spacing, null));
    }

    public void addFillRow() {
        rows.add(new Track(FILL, 0, null));
    }

    public void add(@NotNull ControlWrapper widget, int row, int column) {
        add(widget.getControl(), row, column);
    }

    public void add(@NotNull Control control, int row, int column) {
        add(control, row, column, 1, 1);
    }

    public void add(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        cells.add(new Cell(control, row, column, rowSpan, columnSpan));
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        int[] widths = sizes(columns, true, flushCache, 0);
        int[] heights = sizes(rows, false, flushCache, 0);
        // The height adds spacing once below the rows, matching the spacing that layout keeps free
        // at the bottom.
        return new Point(wHint != SWT.DEFAULT ? wHint : sum(widths, 0, widths.length), hHint != SWT.DEFAULT ? hHint : sum(heights, 0, heights.length) + spacing);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        var area = composite.getClientArea();
        int[] widths = sizes(columns, true, flushCache, area.width);
        int[] heights = sizes(rows, false, flushCache, area.height - spacing);
        for (Cell cell : cells) {
            // A control placed beyond the declared tracks is not moved at all.
            if (cell.row >= heights.length || cell.column >= widths.length) {
                continue;
            }
            int x = area.x + sum(widths, 0, cell.column);
            int y = area.y + sum(heights, 0, cell.row);
            // A span running past the last track is clipped to the tracks that exist.
            int width = sum(widths, cell.column, Math.min(widths.length, cell.column + cell.columnSpan));
            int height = sum(heights, cell.row, Math.min(heights.length, cell.row + cell.rowSpan));
            // The control fills its whole spanned area; space between controls comes only from gap
            // tracks.
            cell.control.setBounds(x, y, width, height);
        }
    }

    private int[] sizes(List<Track> tracks, boolean horizontal, boolean flushCache, int available) {
        int[] sizes = new int[tracks.size()];
        int fills = 0;
        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            sizes[i] = Math.max(track.size, track.spacer != null ? track.spacer.getWidth() : 0);
            if (track.kind == FILL) {
                fills++;
            }
            if (track.kind == AUTO) {
                for (Cell cell : cells) {
                    int start = horizontal ? cell.column : cell.row;
                    int span = horizontal ? cell.columnSpan : cell.rowSpan;
                    // Controls spanning several tracks never size a track, so a wide spanning
                    // control can be cut off.
                    if (start == i && span == 1) {
                        Point size = cell.control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
                        sizes[i] = Math.max(sizes[i], horizontal ? size.x : size.y);
                    }
                }
            }
        }
        // Example: 300 available, tracks summing 200 and two FILL tracks give each FILL track 50
        // more; an odd remainder is dropped, and computeSize passes 0, so FILL tracks get nothing
        // extra there.
        int rest = available - sum(sizes, 0, sizes.length);
        for (int i = 0; i < tracks.size() && fills > 0 && rest > 0; i++) {
            if (tracks.get(i).kind == FILL) {
                sizes[i] += rest / fills;
            }
        }
        return sizes;
    }

    /**
     * Sums entries from 'from' up to but not including 'to'.
     */
    private static int sum(int[] sizes, int from, int to) {
        int total = 0;
        for (int i = from; i < to; i++) {
            total += sizes[i];
        }
        return total;
    }
}

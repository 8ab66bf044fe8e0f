package norterex;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the rows of a graph table: the row's node in its lane of the layout, the lines to its
 * parents, the ref labels beside it and then the row's label, which subclasses paint. It also
 * builds the rows' tooltips and counts the elements it painted.
 */
public abstract class AbstractGraphRenderer implements GraphRenderer {
    static final int LANE_WIDTH = 14;
    static final int NODE_SIZE = 8;
    static final int LABEL_PADDING = 3;
    private static final com.miratra.q.core.prop.PropDescBase skipDrawingGraphProp = new SkipDrawingGraphDebugProperty();

    @NotNull
    private final GraphRowModel model;
    @NotNull
    private final RefElementProvider refElementModel;
    @NotNull
    private final LogRefModel refHider;
    private final IconSet iconSet = new IconSet();
    /** The x range of the ref labels painted last for each row, for the tooltip of a hovered label. */
    private final Map<Object, int[]> labelSpans = new IdentityHashMap<>();
    /** The ref labels painted last for each row, each with the x where it ends, for a press on a label. */
    private final Map<Object, Map<RefLabel, Integer>> labelEnds = new IdentityHashMap<>();
    @Nullable
    private Canvas canvas;
    private int elementCount;

    protected AbstractGraphRenderer(@NotNull GraphRowModel model, @NotNull RefElementProvider refElementModel,
                                    @NotNull LogRefModel refHider) {
        this.model = model;
        this.refElementModel = refElementModel;
        this.refHider = refHider;
    }

    @NotNull
    public GraphRowModel getModel() {
        return model;
    }

    @Override
    public void setCanvas(@NotNull Canvas canvas) {
        this.canvas = canvas;
    }

    @Nullable
    public Canvas getCanvas() {
        return canvas;
    }

    @Override
    public void resetElementCount() {
        elementCount = 0;
    }

    @Override
    public int getElementCount() {
        return elementCount;
    }

    /** The colors of the ref labels. */
    @NotNull
    public abstract ColorScheme getColorScheme();

    /** The paths of the row's commit in its parents (a Pair3 each); null while no lines are drawn. */
    @Nullable
    protected abstract List getParentIds(GraphRow row);

    protected abstract void paintLabel(GraphRow row, int x, int y, int maxWidth, int lineHeight, GC gc, Color dimColor,
                                       Color normalColor, Display display, IconSet iconSet, IconHandle mainIcon, Event event);

    /**
     * Paints the row with the given index of the model at p's y: background, lane lines and node,
     * ref labels and the label.
     */
    @NotNull
    protected RowPaintResult paintRow(@NotNull PaintContext p, int index, boolean selected, GC gc, Display display,
                                      Event event) {
        final List rows = model.getRows();
        final GraphRow row = (GraphRow) rows.get(index);
        final int y = p.y();
        final int height = p.rowHeight();
        final int middle = y + height / 2;

        final Color normalColor;
        if (selected) {
            gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_SELECTION));
            gc.fillRectangle(0, y, p.width(), height);
            normalColor = display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
        }
        else {
            normalColor = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
        }
        final Color dimColor = display.getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND);

        // The node sits in its lane; rows the layout does not know (or no layout yet) use lane 0.
        final int lanes = Math.max(1, laneCount());
        final int nodeX = laneX(laneOf(row));
        gc.setForeground(normalColor);
        gc.setBackground(normalColor);
        // The debug switch leaves out the lines and nodes, the rest of the row is painted as usual.
        final boolean drawGraph = !skipDrawingGraphProp.get();
        // The lines follow the commit's parent links; getParentIds gives the parents' paths, null for no lines.
        // A line to a parent rows below turns into the lane the layout reserved for it, runs down that
        // lane and turns to the parent at the row above the parent's, so it passes no other commit's node.
        // Each row draws the part of the lines inside it, those of the commits above that pass it too,
        // so a repaint of this row alone (or of rows below their commits) keeps them in its colours.
        if (drawGraph && getParentIds(row) != null) {
            final Map<Object, Integer> indexById = indexById(rows);
            final Rectangle clip = gc.getClipping();
            gc.setClipping(clip.intersection(new Rectangle(0, y, p.width(), height)));
            for (int child = 0; child <= index; child++) {
                if (!(rows.get(child) instanceof Commit commit) || commit.getCommitId() == null)
                    continue;
                final int childX = laneX(laneOf(commit));
                final int childMiddle = middle + (child - index) * height;
                final List parents = commit.getParentNodes();
                for (int i = 0; i < parents.size(); i++) {
                    final Integer parentIndex = indexById.get(((Commit) parents.get(i)).getCommitId());
                    if (parentIndex == null || parentIndex < index)
                        continue;
                    final int parentX = laneX(laneOf((GraphRow) rows.get(parentIndex)));
                    final int parentY = y + (parentIndex - index) * height + height / 2;
                    final int lineX = laneX(lineLane(commit, i));
                    gc.drawPolyline(parentIndex == child + 1 ? new int[]{childX, childMiddle, parentX, parentY}
                            : new int[]{childX, childMiddle, lineX, childMiddle + height, lineX, parentY - height, parentX, parentY});
                    elementCount++;
                }
            }
            gc.setClipping(clip);
        }
        if (drawGraph) {
            gc.fillOval(nodeX - NODE_SIZE / 2, middle - NODE_SIZE / 2, NODE_SIZE, NODE_SIZE);
            elementCount++;
        }

        int x = lanes * LANE_WIDTH + LABEL_PADDING;
        final RefElement refElement = refElementModel.getRefElement(row);
        if (refElement != null) {
            final int labelStart = x;
            final Map<RefLabel, Integer> ends = new LinkedHashMap<>();
            final ColorScheme colors = getColorScheme();
            for (RefLabel label : refElement.getLabels()) {
                final RefName refName = label.getRefName();
                if (refName != null && refHider.isHidden(refName))
                    continue;
                final String text = refName != null ? refName.getDisplayName() : "?";
                final Point extent = gc.textExtent(text);
                final int labelWidth = extent.x + 2 * LABEL_PADDING;
                gc.setBackground(colors.colorFor(label));
                gc.fillRectangle(x, y + 1, labelWidth, height - 2);
                gc.setForeground(colors.getBorderColor());
                gc.setLineWidth(refElement.hasHead() ? 2 : 1);
                gc.drawRectangle(x, y + 1, labelWidth, height - 2);
                gc.setLineWidth(1);
                gc.drawString(text, x + LABEL_PADDING, y + (height - extent.y) / 2, true);
                x += labelWidth + LABEL_PADDING;
                ends.put(label, x);
                elementCount++;
            }
            labelSpans.put(row, new int[]{labelStart, x});
            labelEnds.put(row, ends);
        }
        else {
            labelSpans.remove(row);
            labelEnds.remove(row);
        }

        final int lineHeight = gc.getFontMetrics().getHeight();
        final int maxWidth = Math.max(0, p.width() - x);
        paintLabel(row, x, y + (height - lineHeight) / 2, maxWidth, lineHeight, gc, dimColor, normalColor, display, iconSet,
                   null, event);
        elementCount++;
        return new RowPaintResult(x, p.width());
    }

    public void appendTooltip(GraphRow node, StringBuilder buffer) {
        if (node instanceof Commit commit && commit.getCommitId() != null) {
            buffer.append(commit.getCommitId().getHash());
        }
    }

    public void appendTooltip(TableRow node, StringBuilder buffer) {
        appendTooltip((GraphRow) node, buffer);
    }

    /** The tooltip of the hovered row: the default content, then the row's details. */
    protected void buildTooltip(@NotNull GraphRow row, int innerWidth, @NotNull MessageSink output, HoverEvent event) {
        appendDefaultTooltip(row, innerWidth, output, event);
        if (output.length() == 0) {
            appendRowDetails(row, output);
        }
    }

    protected void buildTooltip(@NotNull TreeRow row, int innerWidth, @NotNull MessageSink output, HoverEvent event) {
        buildTooltip((GraphRow) row, innerWidth, output, event);
    }

    protected void buildTooltip(@NotNull TableRow row, int innerWidth, @NotNull MessageSink output, HoverEvent event) {
        buildTooltip((GraphRow) row, innerWidth, output, event);
    }

    /** The ref label painted at x on the row; null off its labels. */
    @Nullable
    public RefLabel labelAt(@NotNull Object row, int x) {
        final int[] span = labelSpans.get(row);
        if (span == null || x < span[0])
            return null;
        for (Map.Entry<RefLabel, Integer> end : labelEnds.get(row).entrySet()) {
            if (x < end.getValue())
                return end.getKey();
        }
        return null;
    }

    /** Over the row's ref labels, the full names of its refs, one a line; nothing elsewhere. */
    protected void appendDefaultTooltip(@NotNull GraphRow row, int innerWidth, @NotNull MessageSink output,
                                        @Nullable HoverEvent event) {
        final int[] span = labelSpans.get(row);
        if (event == null || span == null || event.x() < span[0] || event.x() >= span[1])
            return;
        final RefElement refElement = refElementModel.getRefElement(row);
        if (refElement == null)
            return;
        boolean first = true;
        for (RefLabel label : refElement.getLabels()) {
            if (label.getRefName() == null || refHider.isHidden(label.getRefName()))
                continue;
            if (!first)
                output.newLines(1);
            output.append(label.getRefName().getName());
            first = false;
        }
    }

    /**
     * Whether a cell of the row has a tooltip of its own; a graph row is painted as one cell,
     * so it has none.
     */
    protected boolean hasCellTooltip(@NotNull GraphRow row, int innerWidth) {
        return false;
    }

    /** The commit id, author and date of a commit row. */
    protected void appendRowDetails(@NotNull GraphRow row, @NotNull MessageSink output) {
        if (!(row instanceof Commit commit) || commit.getCommitId() == null)
            return;
        if (output.length() > 0)
            output.newLines(2);
        output.append(commit.getCommitId().getHash());
        if (commit.getAuthorName() != null) {
            output.newLines(1);
            output.append(commit.getAuthorName());
            if (commit.getAuthorDate() != null)
                output.append(", " + commit.getAuthorDate());
        }
    }

    private int laneOf(@NotNull GraphRow row) {
        final GraphLayoutBase layout = model.getLayout();
        if (layout == null || !(row instanceof Commit commit))
            return 0;
        final TreeLayouter.Row layoutRow = layout.getRow(commit);
        return layoutRow != null ? layoutRow.column() : 0;
    }

    /** The lane the layout reserved for the line to the commit's parent with that index; the commit's own lane without a layout. */
    private int lineLane(@NotNull Commit commit, int parent) {
        final GraphLayoutBase layout = model.getLayout();
        final TreeLayouter.Row layoutRow = layout != null ? layout.getRow(commit) : null;
        return layoutRow != null ? layoutRow.parentLanes().get(parent) : laneOf(commit);
    }

    private int laneCount() {
        final GraphLayoutBase layout = model.getLayout();
        int count = 0;
        if (layout != null) {
            for (TreeLayouter.Row row : layout.getRows()) {
                count = Math.max(count, row.width());
            }
        }
        return count;
    }

    private static int laneX(int lane) {
        return lane * LANE_WIDTH + LANE_WIDTH / 2;
    }

    private static Map<Object, Integer> indexById(@NotNull List rows) {
        final Map<Object, Integer> map = new HashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof Commit commit && commit.getCommitId() != null) {
                map.put(commit.getCommitId(), i);
            }
        }
        return map;
    }
}

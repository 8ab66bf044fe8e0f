package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The columns of the log window's graph table right of the message: Author, Date and Commit
 * (id), each shown or hidden as the settings under "log.columns." say; the graph and the message
 * fill the rest of the row.
 */
final class LogColumns extends ColumnConfig2 {
    private static final int PADDING = 4;

    private final List<AuxColumnBase> columns = new ArrayList<>();

    LogColumns(@NotNull PreferenceStore settings) {
        super("log", settings);
        add("Author", new LogTextColumn(LogTextColumn.Kind.AUTHOR), "author", true);
        add("Date", new LogTextColumn(LogTextColumn.Kind.DATE), "date", true);
        add("Commit", new LogTextColumn(LogTextColumn.Kind.ID), "id", false);
    }

    /** Has the Author column draw the authors' avatars before their names. */
    void setAvatars(@NotNull AvatarSupport avatars) {
        ((LogTextColumn) columns.get(0)).avatars = avatars;
    }

    private void add(@NotNull String label, @NotNull AuxColumnBase column, @NotNull String key, boolean enabled) {
        column.index = columns.size();
        column.prepare();
        columns.add(column);
        addColumn(label, column, key, enabled);
    }

    /**
     * Tells the iterator each shown column, right to left, with its cell: x, y (text top), width
     * and the x its cell ends at.
     */
    void forEachShown(int right, int y, @NotNull ColumnValue value, @NotNull GC gc, @NotNull Display display, @Nullable Event event,
                      @NotNull ColumnIterator iterator) {
        int x = right;
        for (int i = columns.size() - 1; i >= 0; i--) {
            final AuxColumnBase column = columns.get(i);
            if (!column.isVisible()) {
                continue;
            }
            final IntegerWrapper width = column.createValue(value, right, i == columns.size() - 1, gc, display, event);
            final int cellWidth = (width.value != null ? width.value : 0) + 2 * PADDING;
            x -= cellWidth;
            iterator.iterate(column, x, y, cellWidth, x + cellWidth);
        }
    }

    /**
     * Paints the shown columns of the commit's row so that they end at right; previous is the
     * commit of the row above. Returns the width they take.
     */
    int paint(@NotNull Commit commit, @Nullable Commit previous, int right, int y, int bottom, @NotNull GC gc, Color background,
              @NotNull Display display, @Nullable Event event) {
        final ColumnValue value = new ColumnValue(getAuthorStyle(), isAuthorOnlyIfChanged(), previous);
        final GraphItem item = () -> commit;
        final int[] left = {right};
        forEachShown(right, y, value, gc, display, event, (column, x, top, width, end) -> {
            column.draw(item, value, PADDING, top, bottom, x, end, width, false, false, false, background, background, gc, display, event);
            left[0] = x;
        });
        return right - left[0];
    }
}

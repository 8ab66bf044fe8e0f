package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of annotated lines: a row per line, with the columns commit, author, date, line number
 * and text, filled on demand. Row texts, fonts and backgrounds come from the presenter. Grouped, a
 * run of lines of the same revision shows the revision's columns on its first line only.
 */
public final class TextViewer {
    public static final int COMMIT = 0;
    public static final int AUTHOR = 1;
    public static final int DATE = 2;
    public static final int LINE = 3;
    public static final int TEXT = 4;
    private static final String[] TITLES = {"Commit", "Author", "Date", "Line", "Text"};
    private static final int[] WIDTHS = {80, 130, 140, 50, 600};

    private final Table table;
    private final ContentFactory contentFactory;
    private List<AnnotatedLine> lines = new ArrayList<>();
    @Nullable
    private Function<AnnotatedLine, Color> background;

    public TextViewer(@NotNull Composite parent, @NotNull LineHistoryPresenter presenter, @NotNull ContentFactory contentFactory, boolean lineNumbers, boolean grouped) {
        this.contentFactory = contentFactory;
        table = new Table(parent, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);
        for (int i = 0; i < TITLES.length; i++) {
            TableColumn column = new TableColumn(table, i == LINE ? SWT.RIGHT : SWT.LEFT);
            column.setText(TITLES[i]);
            column.setWidth(i == LINE && !lineNumbers ? 0 : WIDTHS[i]);
            column.setResizable(i != LINE || lineNumbers);
        }
        table.addListener(SWT.SetData, event -> {
            TableItem item = (TableItem) event.item;
            int index = table.indexOf(item);
            if (index < 0 || index >= lines.size()) {
                return;
            }
            AnnotatedLine line = lines.get(index);
            boolean continued = grouped && index > 0 && line.getRevision() != null && line.getRevision() == lines.get(index - 1).getRevision();
            for (int column = 0; column < TITLES.length; column++) {
                item.setText(column, continued && column < LINE ? "" : presenter.getText(line, index, column));
            }
            item.setFont(presenter.isSelectedLine(line) ? contentFactory.getBoldFont() : contentFactory.getFont());
            Color color = background != null ? background.apply(line) : null;
            if (color != null) {
                item.setBackground(color);
            }
            // a highlight in the tooltip's colour takes the tooltip's text colour, readable in each theme
            if (table.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND).equals(color)) {
                item.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
            }
        });
        refreshAppearance();
    }

    public void setLines(@NotNull List<AnnotatedLine> lines) {
        this.lines = new ArrayList<>(lines);
        table.clearAll();
        table.setItemCount(this.lines.size());
    }

    @NotNull
    public List<AnnotatedLine> getLines() {
        return lines;
    }

    /** Gives rows their background; null returns keep the table's. */
    public void setBackground(@Nullable Function<AnnotatedLine, Color> background) {
        this.background = background;
        refresh();
    }

    /** Shows or hides a column. */
    public void setColumnVisible(int column, boolean visible) {
        TableColumn tableColumn = table.getColumn(column);
        tableColumn.setWidth(visible ? WIDTHS[column] : 0);
        tableColumn.setResizable(visible);
    }

    /** Fills the rows again from their lines. */
    public void refresh() {
        if (!table.isDisposed()) {
            table.clearAll();
        }
    }

    /** Takes the text components' font again, as the settings now name it. */
    public void refreshAppearance() {
        Font previous = table.getFont();
        contentFactory.update();
        if (previous != contentFactory.getFont()) {
            table.setFont(contentFactory.getFont());
        }
        refresh();
    }

    public void clearSelection() {
        table.deselectAll();
    }

    public boolean isDisposed() {
        return table.isDisposed();
    }

    @NotNull
    public Table getControl() {
        return table;
    }
}

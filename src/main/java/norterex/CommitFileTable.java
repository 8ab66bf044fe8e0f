package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file table of the log's Files view: one row per file (name and path, and the text columns
 * such as the state that the preferences or the row menu show), filtered by the filter text and
 * sorted by a text column whose header was clicked. While no file is listed it shows the given
 * message, or the hint on what to select.
 */
class CommitFileTable implements FileTableBackend
{
    private static final String NAME_WIDTH = "nameColumnWidth";
    private static final String PATH_WIDTH = "pathColumnWidth";

    @NotNull
    private final String hint;
    @NotNull
    private final Table table;
    final ChangeNotifier listeners = new ChangeNotifier();
    private final ChangeNotifier refreshListeners = new ChangeNotifier();
    @NotNull
    private List<FileEntry> entries = Collections.emptyList();
    @NotNull
    private Set highlights = Collections.emptySet();
    @Nullable
    private String emptyMessage;
    /** The entries listed: those of the last update that match the filter text. */
    @NotNull
    private final List<FileEntry> shown = new ArrayList<>();
    @Nullable
    private String filterText;
    @Nullable
    private EntryNodeProvider nodeProvider;
    /** Both working tree and index; only the multi-commit table's select action changes it. */
    @NotNull
    ScopeMode scope = ScopeMode.mixed;
    private boolean current = true;
    /** The columns after Name and Path, each shown while its preference (else its default) says so. */
    private final List<TextColumn<FileEntry>> textColumns = List.of(new StateType());
    @NotNull
    private final PreferenceStore prefs;
    /** The text column the rows are sorted by, none for the order they came in. */
    @Nullable
    private TextColumn<FileEntry> sortColumn;
    private boolean ascending;

    /**
     * @param prefs where the column widths, and which text columns are shown, are kept
     */
    CommitFileTable(@NotNull String hint, @NotNull PreferenceStore prefs, @NotNull Composite parent)
    {
        this.hint = hint;
        this.table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        this.prefs = prefs;
        table.setHeaderVisible(true);
        addColumn("Name", NAME_WIDTH, 200, prefs);
        addColumn("Path", PATH_WIDTH, 400, prefs);
        for (TextColumn<FileEntry> textColumn : textColumns)
        {
            final TableColumn column = addColumn(textColumn.title, widthKey(textColumn), 100, prefs);
            showColumn(textColumn, column, isShown(textColumn));
            column.addListener(SWT.Selection, event -> sortBy(textColumn, column));
        }
        table.addListener(SWT.Selection, event -> listeners.notify(this));
    }

    /** Column widths are kept in the preferences; a hidden column (width 0) keeps its last one. */
    @NotNull
    private TableColumn addColumn(@NotNull String title, @NotNull String key, int width, @NotNull PreferenceStore prefs)
    {
        final TableColumn column = new TableColumn(table, SWT.LEFT);
        column.setText(title);
        column.setWidth(prefs.getInt(key, width));
        column.addListener(SWT.Resize, event -> {
            if (column.getWidth() > 0)
            {
                prefs.put(key, column.getWidth());
            }
        });
        return column;
    }

    @NotNull
    private static String widthKey(@NotNull TextColumn<FileEntry> column)
    {
        return column.title.toLowerCase(Locale.ROOT) + "ColumnWidth";
    }

    @NotNull
    private static String visibleKey(@NotNull TextColumn<FileEntry> column)
    {
        return column.title.toLowerCase(Locale.ROOT) + "ColumnVisible";
    }

    private boolean isShown(@NotNull TextColumn<FileEntry> column)
    {
        return prefs.getBoolean(visibleKey(column), column.isVisibleByDefault());
    }

    /** A hidden column has no width and can't be widened until it is shown again. */
    private void showColumn(@NotNull TextColumn<FileEntry> textColumn, @NotNull TableColumn column, boolean shown)
    {
        column.setWidth(shown ? prefs.getInt(widthKey(textColumn), 100) : 0);
        column.setResizable(shown);
    }

    /** Sorts by the column: ascending first, then the other way on each further click. */
    private void sortBy(@NotNull TextColumn<FileEntry> textColumn, @NotNull TableColumn column)
    {
        ascending = sortColumn != textColumn || !ascending;
        sortColumn = textColumn;
        table.setSortColumn(column);
        table.setSortDirection(ascending ? SWT.UP : SWT.DOWN);
        refresh();
    }

    /** The row menu's check items that show or hide each text column, kept in the preferences. */
    private void addColumnItems(@NotNull Menu menu)
    {
        if (menu.getItemCount() > 0)
        {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        for (int i = 0; i < textColumns.size(); i++)
        {
            final TextColumn<FileEntry> textColumn = textColumns.get(i);
            final TableColumn column = table.getColumn(2 + i);
            final MenuItem item = new MenuItem(menu, SWT.CHECK);
            item.setText(textColumn.title);
            item.setSelection(isShown(textColumn));
            item.addListener(SWT.Selection, event -> {
                prefs.putBoolean(visibleKey(textColumn), item.getSelection());
                showColumn(textColumn, column, item.getSelection());
            });
        }
    }

    @Override
    @NotNull
    public Control getControl()
    {
        return table;
    }

    @Override
    public boolean isDisposed()
    {
        return table.isDisposed();
    }

    @Override
    public void update(@NotNull List<FileEntry> entries, @NotNull Set highlights, boolean rootChanged, @Nullable String emptyMessage)
    {
        this.entries = new ArrayList<>(entries);
        this.highlights = new HashSet(highlights);
        this.emptyMessage = emptyMessage;
        refresh();
        if (rootChanged && table.getItemCount() > 0)
        {
            table.setTopIndex(0);
        }
    }

    /** Lists the entries matching the filter text again, keeping the selected ones selected. */
    @Override
    public void refresh()
    {
        if (table.isDisposed())
        {
            return;
        }
        final Set<FileEntry> selected = new HashSet<>(getSelection());
        final FileMatcher matcher = filterText != null && !filterText.isEmpty() && nodeProvider != null ? nodeProvider.createMatcher(filterText) : null;
        shown.clear();
        for (FileEntry entry : entries)
        {
            if (matcher == null || matcher.matches(entry))
            {
                shown.add(entry);
            }
        }
        if (sortColumn != null)
        {
            // a column orders its values ascending and ties by path in the given direction (see
            // StateComparator); reversed for a descending sort, ties stay in path order
            final TextColumn<FileEntry> column = sortColumn;
            final Comparator<FileEntry> order = (entry1, entry2) -> column.compareStates(entry1, entry2, ascending);
            shown.sort(ascending ? order : order.reversed());
        }
        final Color gray = table.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
        table.setRedraw(false);
        try
        {
            table.removeAll();
            if (shown.isEmpty())
            {
                // The message row has no entry, so it can't be selected as a file.
                final TableItem item = new TableItem(table, SWT.NONE);
                item.setText(1, emptyMessage != null ? emptyMessage : hint.replace('\n', ';'));
                item.setForeground(gray);
            }
            final List<TableItem> toSelect = new ArrayList<>();
            for (FileEntry entry : shown)
            {
                final TableItem item = new TableItem(table, SWT.NONE);
                item.setText(0, entry.getPath().getName());
                item.setText(1, entry.getPath().getPathString());
                for (int i = 0; i < textColumns.size(); i++)
                {
                    item.setText(2 + i, textColumns.get(i).formatState(entry));
                }
                item.setData(entry);
                // Entries listed only because they match the filter are drawn grey; so are all
                // entries while they wait for a refresh.
                if (!current || highlights.contains(entry))
                {
                    item.setForeground(gray);
                }
                if (selected.contains(entry))
                {
                    toSelect.add(item);
                }
            }
            table.setSelection(toSelect.toArray(new TableItem[0]));
        }
        finally
        {
            table.setRedraw(true);
        }
    }

    @Override
    @NotNull
    public List<FileEntry> getFiles()
    {
        return Collections.unmodifiableList(shown);
    }

    @Override
    public int getCount()
    {
        return shown.size();
    }

    @Override
    @NotNull
    public List<FileEntry> getSelection()
    {
        final List<FileEntry> result = new ArrayList<>();
        if (table.isDisposed())
        {
            return result;
        }
        for (TableItem item : table.getSelection())
        {
            if (item.getData() instanceof FileEntry entry)
            {
                result.add(entry);
            }
        }
        return result;
    }

    @Override
    public void select(@NotNull Set<FileEntry> entries)
    {
        final List<TableItem> items = new ArrayList<>();
        for (TableItem item : table.getItems())
        {
            if (entries.contains(item.getData()))
            {
                items.add(item);
            }
        }
        table.setSelection(items.toArray(new TableItem[0]));
        listeners.notify(this);
    }

    /** The entry of the selected row that has the keyboard focus. */
    @Override
    @Nullable
    public FileEntry getFocus()
    {
        final int index = table.getSelectionIndex();
        return index >= 0 && table.getItem(index).getData() instanceof FileEntry entry ? entry : null;
    }

    /** Selects only the entry (nothing for null). */
    @Override
    public void setFocus(@Nullable FileEntry entry)
    {
        select(entry != null ? Collections.singleton(entry) : Collections.emptySet());
    }

    @Override
    public void scrollToFocus()
    {
        table.showSelection();
    }

    @Override
    public void focusTable()
    {
        table.setFocus();
    }

    @Override
    @NotNull
    public ScopeMode getScope()
    {
        return scope;
    }

    @Override
    public void setCurrent(boolean current)
    {
        if (this.current != current)
        {
            this.current = current;
            refresh();
        }
    }

    @Override
    public void setNodeProvider(@NotNull EntryNodeProvider provider)
    {
        this.nodeProvider = provider;
    }

    @Override
    public void add(@NotNull LoggingInit defaultAction)
    {
        table.addListener(SWT.DefaultSelection, event -> defaultAction.trigger());
    }

    @Override
    public void add(@NotNull MenuBase menu)
    {
        final Menu swtMenu = new Menu(table);
        table.setMenu(swtMenu);
        table.addListener(SWT.MenuDetect, event -> {
            menu.configureMenu(swtMenu, event.detail == SWT.MENU_KEYBOARD ? null : new Point(event.x, event.y));
            addColumnItems(swtMenu);
        });
    }

    @Override
    public void addListener(@NotNull Runnable listener)
    {
        listeners.add(source -> listener.run());
    }

    @Override
    public void addRefreshListener(@NotNull Runnable listener)
    {
        refreshListeners.add(source -> listener.run());
    }

    @Override
    @NotNull
    public Collection getTrackedKeys()
    {
        return Collections.singleton(table);
    }

    /** None (0): the table shows all entries of the last update, whatever their number. */
    @Override
    public int getFilterLimit()
    {
        return 0;
    }

    @Override
    @Nullable
    public String getFilterText()
    {
        return filterText;
    }

    @Override
    public void setFilterText(@Nullable String text)
    {
        this.filterText = text;
        refresh();
        refreshListeners.notify(this);
    }
}

package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file table of a files view: shows file entries, keeps their selection and focus, filters
 * them by text and tells its listeners when the selection or the filter changes.
 */
interface FileTableBackend
{
    @NotNull
    Control getControl();

    boolean isDisposed();

    /**
     * Shows the entries, highlighting those in highlights. rootChanged tells that the entries are
     * now under another root; emptyMessage is shown while no entry is listed (null for none).
     */
    void update(@NotNull List<FileEntry> entries, @NotNull Set highlights, boolean rootChanged, @Nullable String emptyMessage);

    /**
     * Shows the entries again, for example after the filter or a view option changed.
     */
    void refresh();

    /**
     * The listed entries, in table order.
     */
    @NotNull
    List<FileEntry> getFiles();

    /**
     * The number of listed entries.
     */
    int getCount();

    /**
     * The selected entries.
     */
    @NotNull
    List<FileEntry> getSelection();

    void select(@NotNull Set<FileEntry> entries);

    @Nullable
    FileEntry getFocus();

    void setFocus(@Nullable FileEntry entry);

    void scrollToFocus();

    /**
     * Moves the keyboard focus into the table.
     */
    void focusTable();

    /**
     * The scope the selected entries are in (working tree, index or both).
     */
    @NotNull
    ScopeMode getScope();

    /**
     * Marks the shown entries as current (true) or as waiting for a refresh (false).
     */
    void setCurrent(boolean current);

    void setNodeProvider(@NotNull EntryNodeProvider provider);

    /**
     * Sets the action run on a double-click or Enter.
     */
    void add(@NotNull LoggingInit defaultAction);

    /**
     * Sets the table's context menu.
     */
    void add(@NotNull MenuBase menu);

    /**
     * Told when the selection or the focus changes.
     */
    void addListener(@NotNull Runnable listener);

    /**
     * Told when the filter of the table changes.
     */
    void addRefreshListener(@NotNull Runnable listener);

    @NotNull
    Collection getTrackedKeys();

    /**
     * The number of entries the table shows at most; 0 when it shows all.
     */
    int getFilterLimit();

    @Nullable
    String getFilterText();

    void setFilterText(@Nullable String text);
}

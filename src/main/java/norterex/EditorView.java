/*
 * Builds and drives a single-selection SWT table of commits for a commit dialog. The entries list
 * mirrors the table rows index for index, so a selected row index maps straight back to its Entry.
 * reload only calls the runnable given to setSource, and show rebuilds the rows from the list it
 * is handed. Selection and default-selection events go to the registered runnables, and show and
 * select also fire the selection listeners themselves.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The list of commits embedded in a {@link CommitDialog}: one row per commit (message, author,
 * date, id); the selected rows are the chosen commits.
 */
public final class EditorView {
    /**
     * Kept in row order, so that table index i shows entries.get(i); getSelectedItems relies on
     * this.
     */
    private final List<Entry> entries = new ArrayList<>();
    private final List<Runnable> selectionListeners = new ArrayList<>();
    private final List<Runnable> openListeners = new ArrayList<>();
    /**
     * Stays null until create runs; show and getSelectedItems check for this.
     */
    private Table table;
    @Nullable
    private Runnable source;

    @NotNull
    Table create(@NotNull Composite parent) {
        // SINGLE means at most one row is selected, so getSelected's first item is the whole
        // selection.
        table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        table.setHeaderVisible(true);
        for (String title : new String[] {"Message", "Author", "Date", "Commit"}) {
            new TableColumn(table, SWT.LEFT).setText(title);
        }
        table.addListener(SWT.Selection, event -> selectionListeners.forEach(Runnable::run));
        table.addListener(SWT.DefaultSelection, event -> openListeners.forEach(Runnable::run));
        return table;
    }

    void addSelectionListener(@NotNull Runnable listener) {
        selectionListeners.add(listener);
    }

    /** Called when a row is double-clicked or Enter is pressed on it. */
    void addOpenListener(@NotNull Runnable listener) {
        openListeners.add(listener);
    }

    void setSource(@Nullable Runnable source) {
        this.source = source;
    }

    /** Reads the commits again from the source. */
    void reload() {
        if (source != null) {
            source.run();
        }
    }

    /** Shows the commits, keeping the selected commit selected if it is still there. */
    void show(@NotNull List<Entry> commits) {
        // The selection must be read before entries is cleared, because getSelected turns table
        // indices into entries.
        final Entry selected = getSelected();
        entries.clear();
        entries.addAll(commits);
        // entries is updated even without a live table, so the list is current once a table
        // exists, but no rows are drawn.
        if (table == null || table.isDisposed()) {
            return;
        }
        table.removeAll();
        final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        for (Entry entry : entries) {
            final TableItem item = new TableItem(table, SWT.NONE);
            // Columns match the header order: short message, author name, author time in short
            // date-time format, and the id abbreviated to 7 hex digits.
            item.setText(new String[] {entry.commit.getShortMessage(), entry.commit.getAuthorIdent().getName(),
                    format.format(entry.commit.getAuthorIdent().getWhen()), entry.commit.abbreviate(7).name()});
            // The row is matched by RevCommit equality, i.e. by object id, so the same commit
            // stays selected after a reload even though a new Entry object holds it.
            if (selected != null && selected.commit.equals(entry.commit)) {
                table.setSelection(item);
            }
        }
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        // Fired even when the old selection vanished, so listeners can react to an emptied
        // selection.
        selectionListeners.forEach(Runnable::run);
    }

    /** Selects the row of the commit, if the list shows it. */
    void select(@Nullable CommitId commitId) {
        // The row is matched by CommitId equality; a null id matches no row. With duplicate ids
        // each match reselects, so in the single-selection table the last one wins.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getCommitId().equals(commitId)) {
                table.setSelection(i);
                selectionListeners.forEach(Runnable::run);
            }
        }
    }

    /** The first selected commit, or null. */
    @Nullable
    public Entry getSelected() {
        final List<Annotatable> items = getSelectedItems();
        return items.isEmpty() ? null : (Entry) items.get(0);
    }

    @NotNull
    public List<Annotatable> getSelectedItems() {
        final List<Annotatable> items = new ArrayList<>();
        if (table != null && !table.isDisposed()) {
            // getSelectionIndices gives table indices, and these index entries directly because
            // show adds rows in entries order.
            for (int index : table.getSelectionIndices()) {
                items.add(entries.get(index));
            }
        }
        return items;
    }

    /**
     * One commit of the list.
     */
    public record Entry(@NotNull RevCommit commit, @NotNull CommitId id) implements Annotatable {
        /**
         * The id is derived once from the commit's object id and then kept, so getCommitId does no
         * conversion.
         */
        static Entry of(@NotNull RevCommit commit) {
            return new Entry(commit, CommitIdConverter.fromObjectId(commit));
        }

        @Override
        public @NotNull CommitId getCommitId() {
            return id;
        }

        @Override
        public String getName() {
            return commit.getShortMessage();
        }

        /**
         * A list entry carries no branch name and no graft target, so both getters return null.
         */
        @Override
        public String getBranchName() {
            return null;
        }

        @Override
        public CommitId getGraftTarget() {
            return null;
        }

        @Override
        public Identity getAuthor() {
            return Identity.fromPersonIdent(commit.getAuthorIdent());
        }

        @Override
        public Identity getCommitter() {
            return Identity.fromPersonIdent(commit.getCommitterIdent());
        }

        /**
         * Always complete, because every entry wraps a fully parsed RevCommit.
         */
        @Override
        public boolean isComplete() {
            return true;
        }
    }
}

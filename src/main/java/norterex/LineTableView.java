/*
 * Wires a TextViewer into the shared selection manager and routes the table's events. Plain
 * selection notifies the manager, and double-click or Enter passes the selected line's revision
 * key to every registered commit handler. Disposal unregisters the viewer and then runs onClose.
 * setContent hands the presenter its formatter and date format before setting the lines, so the
 * commit and date columns stay empty until it has been called.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of annotated lines with a popup menu for the selected lines; double-click or Enter on a
 * line tells the commit handlers its revision.
 */
public abstract class LineTableView {
    private final TextViewer viewer;
    private final LineHistoryPresenter presenter;
    private final AnnotationFormatter formatter;
    private final SelectionManager selectionManager;
    private final UiUpdater uiUpdater;
    /**
     * Copy-on-write, so a handler added while fireCommitSelected is looping does not disturb that
     * loop; each loop runs over a snapshot.
     */
    private final List<CommitHandler> commitHandlers = new CopyOnWriteArrayList<>();

    protected LineTableView(@NotNull Composite parent, @NotNull LineHistoryPresenter presenter, @NotNull AnnotationFormatter formatter,
                            @NotNull ContentFactory contentFactory, boolean lineNumbers, boolean grouped,
                            @NotNull SelectionManager selectionManager, @NotNull AnnotationMenuFactory menuFactory, @NotNull UiUpdater uiUpdater) {
        this.presenter = presenter;
        this.formatter = formatter;
        this.selectionManager = selectionManager;
        this.uiUpdater = uiUpdater;
        viewer = new TextViewer(parent, presenter, contentFactory, lineNumbers, grouped);
        // Registered here and removed again in the Dispose listener below, so the manager holds
        // the viewer for as long as the table exists.
        selectionManager.add(viewer);
        Table table = viewer.getControl();
        table.addListener(SWT.Selection, event -> selectionManager.selected(viewer));
        table.addListener(SWT.DefaultSelection, event -> {
            AnnotatedLine line = getSelectedLine();
            // Lines without a revision are ignored, so a double-click or Enter on them does
            // nothing.
            if (line != null && line.getRevision() != null) {
                fireCommitSelected(line.getRevision().getKey());
            }
        });
        // The popup menu is filled anew for the selected lines each time it is shown.
        Menu menu = new Menu(table);
        table.setMenu(menu);
        menu.addListener(SWT.Show, event -> {
            // The items from the previous showing are disposed first; otherwise each opening would
            // add another copy of the entries.
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            List<AnnotatedLine> selected = getSelectedLines();
            // With nothing selected, the menu is shown empty.
            if (!selected.isEmpty()) {
                menuFactory.fill(new ActionMenu(menu), selected);
            }
        });
        table.addListener(SWT.Dispose, event -> {
            // The viewer is unregistered before onClose, so a subclass's cleanup runs after the
            // manager has already dropped it.
            selectionManager.remove(viewer);
            onClose();
        });
    }

    /** Whether the view is the one the user works in. */
    public abstract void setActive(boolean active);

    /** Runs when the table is disposed. */
    protected abstract void onClose();

    /** Shows the lines; the title names what they belong to (the file). */
    public void setContent(@NotNull LineHistory content, @NotNull String title) {
        // The formats must reach the presenter before the lines are set, so the rows never render
        // with stale or missing formats.
        presenter.setFormat(formatter, content.getDateFormat());
        viewer.setLines(content.getLines());
    }

    public void addCommitHandler(@NotNull CommitHandler handler) {
        commitHandlers.add(handler);
    }

    protected void fireCommitSelected(@NotNull Object id) {
        for (CommitHandler handler : commitHandlers) {
            handler.commitSelected(id);
        }
    }

    /** The first selected line, or null. */
    @Nullable
    public AnnotatedLine getSelectedLine() {
        int index = viewer.getControl().getSelectionIndex();
        // getSelectionIndex gives -1 when nothing is selected; the upper bound also yields null if
        // the index lies past the viewer's lines.
        return index >= 0 && index < viewer.getLines().size() ? viewer.getLines().get(index) : null;
    }

    @NotNull
    public List<AnnotatedLine> getSelectedLines() {
        List<AnnotatedLine> selected = new ArrayList<>();
        // Each selection index is used directly as an index into the viewer's lines, so the table
        // rows and that list must stay in step.
        for (int index : viewer.getControl().getSelectionIndices()) {
            selected.add(viewer.getLines().get(index));
        }
        return selected;
    }

    @NotNull
    public TextViewer getTable() {
        // Returns the same viewer as getTextViewer.
        return viewer;
    }

    @NotNull
    public TextViewer getTextViewer() {
        return viewer;
    }

    @NotNull
    public Control getControl() {
        return viewer.getControl();
    }

    @NotNull
    protected UiUpdater getUiUpdater() {
        return uiUpdater;
    }
}

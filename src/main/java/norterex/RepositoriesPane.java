/*
 * Builds an SWT single-selection list that mirrors the log view's repository selection. The fill
 * step rebuilds the item names from the selection's entries and marks the selected one. The
 * widget's selection listener maps the chosen index back to an entry and selects it. The shared
 * shown list keeps widget indexes aligned with entries.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The Repositories pane of a log window: the repositories added to the window, one line each.
 * Selecting a line selects its entry in the window's repository selection, and the lines follow
 * that selection.
 */
final class RepositoriesPane extends Pane {
    @NotNull
    private final LogView view;

    RepositoriesPane(@NotNull LogView view, @NotNull String id, @NotNull String title, @NotNull PaneRegistry registry) {
        super(id, title, registry);
        this.view = view;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        RepositorySelection selection = view.repositorySelection;
        org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.SINGLE | SWT.V_SCROLL);
        // Holds the entries in item order, so a widget index picks the matching entry.
        List<RepositoryEntry> shown = new ArrayList<>();
        Runnable fill = () -> {
            // The change listener stays registered and may fire after the widget is gone.
            if (list.isDisposed()) {
                return;
            }
            shown.clear();
            shown.addAll(selection.getEntries());
            List<String> names = new ArrayList<>();
            for (RepositoryEntry entry : shown) {
                RepositoryNode node = entry.getNode();
                // An entry without a node still gets an empty line, which keeps the indexes
                // aligned.
                names.add(node != null ? node.getDisplayName() : "");
            }
            list.setItems(names.toArray(new String[0]));
            RepositoryEntry selected = selection.getSelectedEntry();
            if (selected != null) {
                list.setSelection(shown.indexOf(selected));
            }
        };
        list.addListener(SWT.Selection, event -> {
            int index = list.getSelectionIndex();
            // The index is -1 when nothing is selected; the bounds check skips that case.
            if (index >= 0 && index < shown.size()) {
                selection.selectEntry(shown.get(index));
            }
        });
        selection.addChangeListener(fill);
        // The first fill shows the items before any change arrives.
        fill.run();
        return list;
    }
}

/*
 * Builds an SWT composite with a label and a read-only combo side by side. It keeps a list of the
 * item objects parallel to the combo's text entries, so each combo index maps back to its item.
 * setItems fills both lists in the same order, while getSelectedItem and select translate between
 * index and item.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled drop-down of items; subclasses say how an item is shown. The first item is selected
 * when the items are set.
 */
public abstract class ItemSelector implements ControlWrapper {
    private final Composite composite;
    private final Combo combo;
    /**
     * Same order as the combo's entries: index i here is entry i of the combo.
     */
    private final List<Object> items = new ArrayList<>();

    protected ItemSelector(@NotNull String label, @NotNull Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        // Two columns, label then combo, with zero margins around them.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        Label title = new Label(composite, SWT.NONE);
        title.setText(label);
        combo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @NotNull
    protected abstract String formatItem(@NotNull Object item);

    @NotNull
    public ControlWrapper getWidget() {
        return this;
    }

    @NotNull
    @Override
    public Control getControl() {
        return composite;
    }

    public void setItems(@NotNull List<?> items) {
        // Both lists are cleared and refilled together so indices stay aligned; e.g. items [a, b]
        // give entries 0 and 1, and entry 1 maps back to b.
        this.items.clear();
        this.items.addAll(items);
        combo.removeAll();
        for (Object item : items) {
            combo.add(formatItem(item));
        }
        // On an empty list nothing is selected and getSelectedItem returns null; this selection
        // fires no listener.
        if (!items.isEmpty()) {
            combo.select(0);
        }
    }

    @NotNull
    public List<Object> getItems() {
        // A copy, so callers cannot change the list the indices depend on.
        return new ArrayList<>(items);
    }

    @Nullable
    public Object getSelectedItem() {
        int index = combo.getSelectionIndex();
        return index >= 0 ? items.get(index) : null;
    }

    /** Selects the item and tells the selection listeners, as a choice of the user does. */
    public void select(@NotNull Object item) {
        // indexOf matches by equals and takes the first match; an item not in the list is ignored.
        int index = items.indexOf(item);
        if (index >= 0) {
            combo.select(index);
            // Selecting in code raises no SWT event, so the listeners are notified explicitly.
            combo.notifyListeners(SWT.Selection, null);
        }
    }

    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
    }

    public void addSelectionListener(@NotNull Listener listener) {
        combo.addListener(SWT.Selection, listener);
    }
}

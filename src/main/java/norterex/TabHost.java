package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the panes of the log window as tabs, in the order they were added.
 */
public final class TabHost implements TabSwitcher {
    @NotNull
    private final CTabFolder folder;
    private final List<Pane> panes = new ArrayList<>();

    /**
     * @param tabsAtBottom whether the tabs are shown below the panes instead of above
     */
    public TabHost(boolean tabsAtBottom, @NotNull Composite parent, @NotNull ThemeColors colors) {
        folder = new CTabFolder(parent, SWT.BORDER | (tabsAtBottom ? SWT.BOTTOM : SWT.TOP));
    }

    /**
     * The workbench holds no pane layout yet, so there is nothing to read from it.
     */
    public void setWorkbench(@NotNull Workbench workbench, @NotNull UiContext uiContext) {
    }

    public void addPane(@NotNull Pane pane) {
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText(pane.getTitle());
        item.setData(pane.getId());
        item.setControl(pane.createControl(folder));
        panes.add(pane);
    }

    @Override
    public void selectTab(@NotNull String id) {
        for (CTabItem item : folder.getItems()) {
            if (id.equals(item.getData())) {
                folder.setSelection(item);
            }
        }
    }

    @Override
    public void selectTab(int index) {
        folder.setSelection(index);
    }

    /** The id of the pane in front; null when none is. */
    @Nullable
    public String getSelectedId() {
        final CTabItem item = folder.getSelection();
        return item != null ? (String) item.getData() : null;
    }

    @NotNull
    public Control getControl() {
        return folder;
    }

    /**
     * Shows the first pane when none is selected yet.
     */
    public void restoreLayout() {
        if (folder.getSelectionIndex() < 0 && folder.getItemCount() > 0) {
            folder.setSelection(0);
        }
    }

    /**
     * Clears every pane's content; the tabs stay.
     */
    public void clear() {
        for (Pane pane : panes) {
            pane.clear();
        }
    }
}

package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tabs of a view: a tab folder when the view has several tabs, else the one tab's control
 * alone. The first tab added is selected; switching tabs updates the view's selection model and
 * focuses the shown tab. The options are the view's; the tabs read their settings there.
 */
public final class TabFolderPanel {
    private final Composite control;
    @Nullable
    private final CTabFolder folder;
    private final List<ViewTab> tabs = new ArrayList<>();

    public TabFolderPanel(@NotNull Composite parent, @NotNull Options options, boolean withTabs) {
        control = new Composite(parent, SWT.NONE);
        control.setLayout(new FillLayout());
        folder = withTabs ? new CTabFolder(control, SWT.BORDER | SWT.TOP) : null;
        if (folder != null) {
            folder.addListener(SWT.Selection, event -> {
                ViewTab tab = (ViewTab) folder.getSelection().getData();
                tab.select();
                focus(tab);
            });
        }
    }

    public void addTab(@NotNull ViewTab tab) {
        tabs.add(tab);
        if (folder == null) {
            tab.createControl(control);
        } else {
            CTabItem item = new CTabItem(folder, SWT.NONE);
            item.setText(tab.getTitle());
            item.setData(tab);
            item.setControl(tab.createControl(folder));
            if (folder.getItemCount() == 1) {
                folder.setSelection(item);
            }
        }
        if (tabs.size() == 1) {
            tab.select();
        }
    }

    /** Shows the tab with the id. */
    public void showTab(@NotNull String id) {
        for (int i = 0; folder != null && i < folder.getItemCount(); i++) {
            ViewTab tab = (ViewTab) folder.getItem(i).getData();
            if (tab.getId().equals(id)) {
                folder.setSelection(i);
                tab.select();
            }
        }
    }

    @NotNull
    public Composite getControl() {
        return control;
    }

    /** The window is closing: the tabs take no more input. */
    public void deactivate() {
        if (!control.isDisposed()) {
            control.setEnabled(false);
        }
    }

    public void dispose() {
        tabs.clear();
        if (!control.isDisposed()) {
            control.dispose();
        }
    }

    private static void focus(@NotNull ViewTab tab) {
        for (Object control : tab.getFocusControls()) {
            if (control instanceof Control c && !c.isDisposed()) {
                c.setFocus();
                return;
            }
        }
    }
}

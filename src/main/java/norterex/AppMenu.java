package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * The application menu of macOS: its About item carries the product title and runs the action.
 */
public final class AppMenu {
    private final MenuItem aboutItem;

    AppMenu(@NotNull Menu systemMenu) {
        MenuItem found = null;
        for (MenuItem item : systemMenu.getItems()) {
            if (item.getID() == SWT.ID_ABOUT) {
                found = item;
            }
        }
        aboutItem = found;
    }

    public void setTitle(@NotNull String title) {
        if (aboutItem != null) {
            aboutItem.setText("About " + title);
        }
    }

    public void setAction(@NotNull Runnable action) {
        if (aboutItem != null) {
            aboutItem.addListener(SWT.Selection, event -> action.run());
        }
    }
}

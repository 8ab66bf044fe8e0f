package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application menu of macOS: its About item carries the product title and runs the action.
 */
public final class AppMenu {
    private final MenuItem aboutItem;
    @Nullable
    private final Menu systemMenu;

    /**
     * systemMenu is null on platforms without an application menu; the menu then shows nothing.
     */
    AppMenu(@Nullable Menu systemMenu) {
        this.systemMenu = systemMenu;
        MenuItem found = null;
        for (MenuItem item : systemMenu != null ? systemMenu.getItems() : new MenuItem[0]) {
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

    /**
     * Puts the contribution's items into the application menu, after the About item.
     */
    public void addContribution(@NotNull com.miratra.sc.application.MenuContribution contribution) {
        if (systemMenu != null) {
            contribution.install(systemMenu, aboutItem != null ? systemMenu.indexOf(aboutItem) + 1 : 0);
        }
    }
}

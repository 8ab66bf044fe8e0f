package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Makes a window's pop-up menus from its action registry.
 */
public final class PopupMenus {
    private PopupMenus() {
    }

    /**
     * A pop-up menu of the shell with one item per registered action, in registration order; the
     * menu's data is its id.
     */
    @NotNull
    public static Menu create(@NotNull String id, @NotNull LogActions.Registry registry, @NotNull Shell shell) {
        Menu menu = new Menu(shell, SWT.POP_UP);
        menu.setData(id);
        for (String actionId : registry.getIds()) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(actionId);
        }
        return menu;
    }
}

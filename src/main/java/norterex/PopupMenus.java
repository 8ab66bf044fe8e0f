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
     * A pop-up menu of the shell with one item per registered action, in registration order, named
     * by the action's title (its id when it has none); a click triggers the action. The menu's
     * data is its id.
     */
    @NotNull
    public static Menu create(@NotNull String id, @NotNull LogActions.Registry registry, @NotNull Shell shell) {
        Menu menu = new Menu(shell, SWT.POP_UP);
        menu.setData(id);
        for (String actionId : registry.getIds()) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            LoggingInit action = registry.get(actionId);
            item.setText(action.getLabel() == null ? actionId : action.getLabel());
            item.addListener(SWT.Selection, event -> action.trigger());
        }
        return menu;
    }
}

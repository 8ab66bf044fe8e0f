package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * The menus of a main window. Besides the top-level menus it keeps the menus of the views
 * ("Repositories", "Branches", "Changes") and their popup menus, found by name and made on first
 * request once the bar is complete.
 */
public final class MenuBar {
    private final List<Menu2> menus = new ArrayList<>();
    private final Map<String, Menu2> viewMenus = new LinkedHashMap<>();
    private final Map<String, Menu2> popupMenus = new LinkedHashMap<>();
    private boolean complete;

    public void addMenu(@NotNull Menu2 menu) {
        Assertions.check(!complete);
        menus.add(menu);
    }

    /**
     * Ends adding top-level menus.
     */
    public void complete() {
        complete = true;
    }

    @NotNull
    public List<Menu2> getMenus() {
        return Collections.unmodifiableList(menus);
    }

    /**
     * The top-level menu with that title, else the view menu of that name.
     */
    @NotNull
    public Menu2 getMenu(@NotNull String name) {
        for (Menu2 menu : menus) {
            if (menu.getTitle().equals(name)) {
                return menu;
            }
        }
        Assertions.check(complete);
        return viewMenus.computeIfAbsent(name, Menu2::new);
    }

    @NotNull
    public Menu2 getPopupMenu(@NotNull String name) {
        return popupMenus.computeIfAbsent(name, Menu2::new);
    }

    @NotNull
    public Map<String, Menu2> getViewMenus() {
        return Collections.unmodifiableMap(viewMenus);
    }

    /**
     * Sets the top-level menus as the window's SWT menu bar; each menu is filled when shown.
     */
    @NotNull
    public Menu install(@NotNull Decorations shell, @NotNull ActionRegistrar actions) {
        Menu bar = new Menu(shell, SWT.BAR);
        for (Menu2 model : menus) {
            MenuItem cascade = new MenuItem(bar, SWT.CASCADE);
            cascade.setText(model.getTitle());
            Menu menu = new Menu(shell, SWT.DROP_DOWN);
            cascade.setMenu(menu);
            // Filled now as well, so accelerators work before the menu was ever opened.
            model.fill(menu, actions);
            menu.addListener(SWT.Show, event -> model.fill(menu, actions));
        }
        shell.setMenuBar(bar);
        return bar;
    }
}

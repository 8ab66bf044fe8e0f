package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu model: items bound to action keys, separators, submenus and named group markers whose
 * items are supplied when the menu is shown. It becomes an SWT menu through fill; an item whose
 * key has no action is shown disabled.
 */
public final class Menu2 {
    private final String title;
    /** MenuEntry, Menu2, SEPARATOR or a group marker name (String). */
    private final List<Object> elements = new ArrayList<>();
    private final Map<String, Supplier<List<LoggingInit>>> groups = new HashMap<>();
    private final List<ActionDispatcher> dispatchers = new ArrayList<>();

    private static final Object SEPARATOR = new Object();

    public Menu2(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public MenuEntry addItem(@NotNull ActionKey key, @NotNull String text, @NotNull ActionRegistrar actions) {
        actions.defineAction(key, text);
        MenuEntry entry = new MenuEntry(key, text);
        elements.add(entry);
        return entry;
    }

    /**
     * The chosen item's action runs through the dispatcher too, e.g. hosting actions.
     */
    public void addDispatcher(@NotNull ActionDispatcher dispatcher) {
        dispatchers.add(dispatcher);
    }

    @NotNull
    public List<ActionDispatcher> getDispatchers() {
        return Collections.unmodifiableList(dispatchers);
    }

    public void addSeparator() {
        elements.add(SEPARATOR);
    }

    public void addSubmenu(@NotNull Menu2 submenu) {
        elements.add(submenu);
    }

    public void addGroupMarker(@NotNull String group) {
        elements.add(group);
    }

    /**
     * Gives the actions listed at the group marker, asked for each time the menu is shown.
     */
    public void setGroupContents(@NotNull String group, @NotNull Supplier<List<LoggingInit>> actions) {
        groups.put(group, actions);
    }

    @NotNull
    public List<MenuEntry> getItems() {
        List<MenuEntry> items = new ArrayList<>();
        for (Object element : elements) {
            if (element instanceof MenuEntry) {
                items.add((MenuEntry) element);
            }
        }
        return items;
    }

    @NotNull
    public List<Menu2> getSubmenus() {
        List<Menu2> menus = new ArrayList<>();
        for (Object element : elements) {
            if (element instanceof Menu2) {
                menus.add((Menu2) element);
            }
        }
        return menus;
    }

    @NotNull
    public List<LoggingInit> getGroupActions(@NotNull String group) {
        Supplier<List<LoggingInit>> supplier = groups.get(group);
        return supplier != null ? supplier.get() : Collections.emptyList();
    }

    /**
     * Rebuilds the items of the given SWT menu from this model; done again each time it is shown,
     * so enabled and check states follow the actions.
     */
    public void fill(@NotNull Menu menu, @NotNull ActionRegistrar actions) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        boolean separatorPending = false;
        for (Object element : elements) {
            if (element == SEPARATOR) {
                separatorPending = menu.getItemCount() > 0;
                continue;
            }
            if (element instanceof String) {
                List<LoggingInit> groupActions = getGroupActions((String) element);
                if (!groupActions.isEmpty() && separatorPending) {
                    new MenuItem(menu, SWT.SEPARATOR);
                    separatorPending = false;
                }
                for (LoggingInit action : groupActions) {
                    addSwtItem(menu, action, action.getName(), null);
                }
                continue;
            }
            if (separatorPending) {
                new MenuItem(menu, SWT.SEPARATOR);
                separatorPending = false;
            }
            if (element instanceof Menu2) {
                Menu2 submenu = (Menu2) element;
                MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
                cascade.setText(submenu.getTitle());
                Menu child = new Menu(menu);
                cascade.setMenu(child);
                submenu.fill(child, actions);
                child.addListener(SWT.Show, event -> submenu.fill(child, actions));
            } else {
                MenuEntry entry = (MenuEntry) element;
                addSwtItem(menu, actions.getAction(entry.getKey()), entry.getText(),
                        entry.getAccelerators().isEmpty() ? null : entry.getAccelerators().get(0));
            }
        }
    }

    /**
     * Fills the requested context menu from this model with the actions of the request.
     */
    public void populate(@NotNull ChangesMenuRequest request) {
        fill(request.getMenu(), request);
    }

    private static void addSwtItem(@NotNull Menu menu, @Nullable LoggingInit action, String text, @Nullable Accelerator accelerator) {
        MenuItem item = new MenuItem(menu, action != null && action.isCheckable() ? SWT.CHECK : SWT.PUSH);
        item.setText(accelerator != null ? text + "\t" + accelerator.getText() : text);
        if (accelerator != null) {
            item.setAccelerator(accelerator.toSwt());
        }
        item.setEnabled(action != null && action.isEnabled());
        if (action != null) {
            item.setSelection(action.isSelected());
            item.addListener(SWT.Selection, event -> action.trigger());
            // the item follows its action, so its shortcut works as soon as the action is enabled
            final ActionPropertyListener listener = property -> ApplicationThread.asyncExec(() -> {
                if (!item.isDisposed()) {
                    item.setEnabled(action.isEnabled());
                }
            });
            action.addPropertyListener(listener);
            item.addListener(SWT.Dispose, event -> action.removePropertyListener(listener));
        }
    }
}

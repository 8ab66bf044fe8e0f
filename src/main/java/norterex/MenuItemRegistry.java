package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The names of menu items as messages refer to them, e.g. "Repository > Clone...".
 */
@FunctionalInterface
public interface MenuItemRegistry {
    @NotNull
    String getMenuItemName(@NotNull ActionKey key);

    /**
     * The names of the items of the menus as "Menu > Item"; the id of a key no menu has.
     */
    @NotNull
    static MenuItemRegistry of(@NotNull List<Menu2> menus) {
        return key -> {
            final String name = find(menus, key);
            return name != null ? name : key.getId();
        };
    }

    @Nullable
    private static String find(@NotNull List<Menu2> menus, @NotNull ActionKey key) {
        for (Menu2 menu : menus) {
            for (MenuEntry entry : menu.getItems()) {
                if (entry.getKey() == key) {
                    return menu.getTitle() + " > " + entry.getText();
                }
            }
            final String name = find(menu.getSubmenus(), key);
            if (name != null) {
                return menu.getTitle() + " > " + name;
            }
        }
        return null;
    }
}

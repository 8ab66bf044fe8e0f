package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Names each action of a menu bar by its menu path, e.g. "Remote > Pull...", for lists such as
 * the toolbar customization. The map keys are the action ids under a scope prefix, e.g.
 * "project.pull"; the first menu path of an action wins.
 */
public final class MenuNameCollector {
    private MenuNameCollector() {
    }

    @NotNull
    public static Map<String, String> collect(@NotNull MenuBar menuBar, @NotNull ActionRegistrar actions, @NotNull String scope) {
        Map<String, String> names = new LinkedHashMap<>();
        for (Menu2 menu : menuBar.getMenus()) {
            collect(menu, menu.getTitle(), scope, names);
        }
        return names;
    }

    private static void collect(Menu2 menu, String path, String scope, Map<String, String> names) {
        for (MenuEntry entry : menu.getItems()) {
            names.putIfAbsent(scope + "." + entry.getKey().getId(), path + " > " + entry.getText());
        }
        for (Menu2 submenu : menu.getSubmenus()) {
            collect(submenu, path + " > " + submenu.getTitle(), scope, names);
        }
    }
}

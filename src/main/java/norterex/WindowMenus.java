package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The menus of a repository window, as its actions reach the main menu factory.
 */
public interface WindowMenus {
    @NotNull
    MainMenuFactory getMainMenuFactory();
}

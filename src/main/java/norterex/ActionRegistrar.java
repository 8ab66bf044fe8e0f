package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the actions that menus define by key and title, and gives the action bound to a key
 * when the menu is shown.
 */
public interface ActionRegistrar {
    void defineAction(@NotNull ActionKey key, @NotNull String title);

    /**
     * Null while no handler is bound to the key; the menu then shows the item disabled.
     */
    @Nullable
    LoggingInit getAction(@NotNull ActionKey key);
}

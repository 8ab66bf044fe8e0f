package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Binds actions to their keys in an action set; a key bound again takes the later action.
 */
public final class ActionBindings {
    public void bind(@NotNull ActionKey key, @NotNull LoggingInit action, @NotNull ActionSet actionSet) {
        actionSet.put(key, action);
    }
}

package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The registrar of one main menu bar: the title each key was defined with, and the action the
 * window later binds to the key.
 */
public final class MenuActions implements ActionRegistrar {
    private final Map<ActionKey, String> titles = new LinkedHashMap<>();
    private final Map<ActionKey, LoggingInit> actions = new LinkedHashMap<>();

    @Override
    public void defineAction(@NotNull ActionKey key, @NotNull String title) {
        titles.putIfAbsent(key, title);
    }

    @Nullable
    public String getTitle(@NotNull ActionKey key) {
        return titles.get(key);
    }

    @NotNull
    public Set<ActionKey> getKeys() {
        return Collections.unmodifiableSet(titles.keySet());
    }

    /**
     * Binds the handler of a key; menu items of the key become usable when next shown.
     */
    public void bind(@NotNull ActionKey key, @NotNull LoggingInit action) {
        actions.put(key, action);
    }

    @Nullable
    @Override
    public LoggingInit getAction(@NotNull ActionKey key) {
        return actions.get(key);
    }

    /**
     * Binds each action of a window to the key of the same id (ids without a key are left out)
     * and brings the window's tool menus up to date with the tool preferences.
     */
    public void register(@NotNull LogActions.Registry registry, @NotNull PreferencesListener preferencesListener, @NotNull ViewBase window) {
        for (String id : registry.getIds()) {
            ActionKey key = ActionKey.byId(id);
            if (key != null) {
                bind(key, registry.get(id));
            }
        }
        preferencesListener.update();
    }
}

package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions bound to keys for one repository state: what its windows' menus, toolbars and
 * accelerators trigger.
 */
public final class ActionSet implements ToolSet {
    private final Map<ActionKey, LoggingInit> actions = new LinkedHashMap<>();

    void put(@NotNull ActionKey key, @NotNull LoggingInit action) {
        actions.put(key, action);
    }

    @Nullable
    public LoggingInit get(@NotNull ActionKey key) {
        return actions.get(key);
    }

    /** The tools of this state are its actions. */
    @NotNull
    public ToolSet getToolSet() {
        return this;
    }

    @NotNull
    public Map<ActionKey, LoggingInit> getActions() {
        return Collections.unmodifiableMap(actions);
    }
}

package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions of a repository window by key: the primary action of each key (also bound in the
 * window's action set), an alternative (run with a modifier key) and a context-menu variant, plus
 * actions bound to no key: hidden ones, command actions and the default actions.
 */
public abstract class BaseActionRegistry {
    protected final ActionBindings bindings = new ActionBindings();
    protected final List<LoggingInit> hiddenActions = new ArrayList<>();
    protected final List<LoggingInit> commandActions = new ArrayList<>();
    protected final List<LoggingInit> defaultActions = new ArrayList<>();
    private final ActionSet actionSet;
    private final Map<ActionKey, LoggingInit> actions = new LinkedHashMap<>();
    private final Map<ActionKey, LoggingInit> alternatives = new LinkedHashMap<>();
    private final Map<ActionKey, LoggingInit> contextActions = new LinkedHashMap<>();

    protected BaseActionRegistry(@NotNull ActionSet actionSet) {
        this.actionSet = actionSet;
    }

    /**
     * Registering a key twice is an error.
     */
    protected final void register(@NotNull ActionKey key, @NotNull LoggingInit action) {
        Assertions.check(!actions.containsKey(key));
        actions.put(key, action);
        bindings.bind(key, action, actionSet);
    }

    protected final void registerAlternative(@NotNull ActionKey key, @NotNull LoggingInit action) {
        alternatives.put(key, action);
    }

    protected final void registerContextAction(@NotNull ActionKey key, @NotNull LoggingInit action) {
        contextActions.put(key, action);
    }

    /**
     * The primary actions registered so far, in order.
     */
    @NotNull
    public final Map<ActionKey, LoggingInit> getActions() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(actions));
    }

    @Nullable
    public final LoggingInit getAction(@NotNull ActionKey key) {
        return actions.get(key);
    }

    /**
     * The alternative of the key, else its primary action.
     */
    @Nullable
    public final LoggingInit getAlternativeAction(@NotNull ActionKey key) {
        final LoggingInit alternative = alternatives.get(key);
        return alternative != null ? alternative : actions.get(key);
    }

    /**
     * The context-menu variant of the key, else its primary action.
     */
    @Nullable
    public final LoggingInit getContextAction(@NotNull ActionKey key) {
        final LoggingInit contextAction = contextActions.get(key);
        return contextAction != null ? contextAction : actions.get(key);
    }
}

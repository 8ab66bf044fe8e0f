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
public abstract class BaseActionRegistry implements ActionRegistrar {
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
     * Runs the window's git jobs in the background.
     */
    @NotNull
    public abstract JobRunner getJobRunner();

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
     * The primary actions in order: a read-only view that also shows the actions registered
     * after the call.
     */
    @NotNull
    public final Map<ActionKey, LoggingInit> getActions() {
        return Collections.unmodifiableMap(actions);
    }

    /**
     * Menus define their items' titles themselves; the registry only gives the actions.
     */
    @Override
    public void defineAction(@NotNull ActionKey key, @NotNull String title) {
    }

    /**
     * The action registered under the key, else the one bound to it in the action set (the base
     * and shared actions).
     */
    @Override
    @Nullable
    public final LoggingInit getAction(@NotNull ActionKey key) {
        final LoggingInit action = actions.get(key);
        return action != null ? action : actionSet.get(key);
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

    /**
     * Binds the actions every window has in the action set: Exit, and New Window, which opens
     * another window of the scope's kind.
     */
    public static void registerBaseActions(@NotNull ActionBindings bindings, @NotNull ActionSet actionSet, @NotNull ServiceLocator services,
                                           @NotNull ActionScope scope, @NotNull UiContext uiContext) {
        bindings.bind(ConfigKeys.EXIT, new ExitAction(), actionSet);
        bindings.bind(ConfigKeys.NEW_WINDOW, new LoggingInit("New Window") {
            @Override
            protected void execute() {
                services.getWindowManager().openOptionsWindow(scope == ActionScope.LOG ? WindowMode.log : WindowMode.main, true, false);
            }
        }, actionSet);
    }

    /**
     * Binds the actions the windows share: Show Log Window, which opens (or brings up) the log
     * window of the selected repository (the Log action), else a log window with its repositories.
     */
    protected final void registerSharedActions(@NotNull ActionBindings bindings, @NotNull ActionSet actionSet, @NotNull ServiceLocator services,
                                               @NotNull UiContext uiContext) {
        bindings.bind(ConfigKeys.SHOW_LOG_WINDOW, new LoggingInit("Show Log Window") {
            @Override
            protected void execute() {
                final LoggingInit log = actions.get(ConfigKeys.LOG);
                if (log != null && log.isEnabled()) {
                    log.trigger();
                } else {
                    services.getWindowManager().openOptionsWindow(WindowMode.log, true, true);
                }
            }
        }, actionSet);
    }

    /**
     * Registers the repository window's own actions: Add Repository (the window's open action).
     */
    protected final void registerRepositoryActions(@NotNull ItemSelectionModel selectionModel, @NotNull UiContext uiContext,
                                                   @NotNull KnownRepositories knownRepositories, @NotNull RunnerPopupPanelFactory runnerPopupPanelFactory,
                                                   @NotNull WindowState state, @NotNull TextMergerService textMergerService,
                                                   @NotNull ServiceLocator services, @NotNull LoggingInit openAction,
                                                   @NotNull LogPopupPanelFactory logPopupPanelFactory, @NotNull NodeSelector nodeSelector,
                                                   @NotNull CommitSelection commitSelection, @NotNull BandManager bandManager) {
        register(ConfigKeys.ADD_REPOSITORY, openAction);
    }
}

package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions of the log window, by id, with the panes, menus and tool bar that offer them.
 */
public final class LogActions implements FileMenuSource {
    private final TreeModelStore treeModelStore;
    private final LogSelectionController selectionController;
    private final LogView view;
    private final CommitSelectionView changesController;
    private final TaskQueue taskQueue;
    private final GraphController graphController;
    private final LogFilesPanel detailsController;
    private final ServiceLocator context;
    private final GitEngine gitEngine;
    private final RefreshTarget refreshTarget;
    private final SelectionAware selectionAware;
    private final CommitRefresher commitRefresher;
    private final RepositoryStateStore repositoryStates;
    private final OutputController outputController;
    private final TabHost viewsContainer;
    private final ReloadAction reloadAction;
    private final BranchesController branchesController;
    private final CommandRunner commandRunner;
    private final EventBus eventBus;
    private final PullRequestReviewHandler reviewHandler;
    private final LogActionTargets targets;
    private final ReviewContext reviewService;
    private final SetupCheck externalTools;
    private final ErrorHandler errorHandler;
    private final AvatarSupport avatarSupport;
    private final com.miratra.norterex.SubmoduleHelper submoduleHelper;
    private final ProgressTracker progressTracker;
    private final ContextMenuBuilder contextMenuBuilder;
    private final FileStatusCache fileStatusCache;
    private final TaskQueue backgroundQueue;
    private final ColumnConfig columnConfig;
    private final RootSelection rootSelection;
    private final RepositorySelection repositorySelection;
    private final PathConsumer dirtyStateSupplier;
    private final PaneRegistry paneRegistry;
    private final PreferencesListener preferencesListener;
    private final GitCommandFactory jobRunner;
    private final Registry registry = new Registry();
    private final Map<RepositoryActionKind, Action> repositoryActions = new LinkedHashMap<>();
    private final List<Object> panes = new ArrayList<>();
    private final ToolBarBuilder toolBarBuilder = new ToolBarBuilder();
    private boolean disposed;
    private ActionContext actionContext;

    public LogActions(@NotNull TreeModelStore treeModelStore, @NotNull LogSelectionController selectionController, @NotNull LogView view, @NotNull CommitSelectionView changesController, @NotNull TaskQueue taskQueue,
            @NotNull GraphController graphController, @NotNull LogFilesPanel detailsController, @NotNull ServiceLocator context, @NotNull GitEngine gitEngine, @NotNull RefreshTarget refreshTarget,
            @NotNull SelectionAware selectionAware, @NotNull CommitRefresher commitRefresher, @NotNull RepositoryStateStore repositoryStates, @NotNull OutputController outputController, @NotNull TabHost viewsContainer,
            @NotNull ReloadAction reloadAction, @NotNull BranchesController branchesController, @NotNull CommandRunner commandRunner, @NotNull EventBus eventBus, @NotNull PullRequestReviewHandler reviewHandler,
            @NotNull LogActionTargets targets, @NotNull ReviewContext reviewService, @NotNull SetupCheck externalTools, @NotNull ErrorHandler errorHandler, @NotNull AvatarSupport avatarSupport,
            @NotNull com.miratra.norterex.SubmoduleHelper submoduleHelper, @NotNull ProgressTracker progressTracker, @NotNull ContextMenuBuilder contextMenuBuilder, @NotNull FileStatusCache fileStatusCache,
            @NotNull TaskQueue backgroundQueue, @NotNull ColumnConfig columnConfig, @NotNull RootSelection rootSelection, @NotNull RepositorySelection repositorySelection, @NotNull PathConsumer dirtyStateSupplier,
            @NotNull PaneRegistry paneRegistry, @NotNull PreferencesListener preferencesListener, @NotNull GitCommandFactory jobRunner) {
        this.treeModelStore = treeModelStore;
        this.selectionController = selectionController;
        this.view = view;
        this.changesController = changesController;
        this.taskQueue = taskQueue;
        this.graphController = graphController;
        this.detailsController = detailsController;
        this.context = context;
        this.gitEngine = gitEngine;
        this.refreshTarget = refreshTarget;
        this.selectionAware = selectionAware;
        this.commitRefresher = commitRefresher;
        this.repositoryStates = repositoryStates;
        this.outputController = outputController;
        this.viewsContainer = viewsContainer;
        this.reloadAction = reloadAction;
        this.branchesController = branchesController;
        this.commandRunner = commandRunner;
        this.eventBus = eventBus;
        this.reviewHandler = reviewHandler;
        this.targets = targets;
        this.reviewService = reviewService;
        this.externalTools = externalTools;
        this.errorHandler = errorHandler;
        this.avatarSupport = avatarSupport;
        this.submoduleHelper = submoduleHelper;
        this.progressTracker = progressTracker;
        this.contextMenuBuilder = contextMenuBuilder;
        this.fileStatusCache = fileStatusCache;
        this.backgroundQueue = backgroundQueue;
        this.columnConfig = columnConfig;
        this.rootSelection = rootSelection;
        this.repositorySelection = repositorySelection;
        this.dirtyStateSupplier = dirtyStateSupplier;
        this.paneRegistry = paneRegistry;
        this.preferencesListener = preferencesListener;
        this.jobRunner = jobRunner;
        LogBranchActions.register(registry, selectionController, view, context, taskQueue);
    }

    /**
     * Brings the reload action in step with the selection; nothing after dispose.
     */
    public void update() {
        if (disposed) {
            return;
        }
        reloadAction.update();
    }

    /** The log's actions as a registrar: an action key finds the action registered under its id. */
    @NotNull
    @Override
    public ActionRegistrar getOwner() {
        return new ActionRegistrar() {
            @Override
            public void defineAction(@NotNull ActionKey key, @NotNull String title) {
            }

            @Override
            public @Nullable LoggingInit getAction(@NotNull ActionKey key) {
                return registry.find(key.getId());
            }
        };
    }

    @NotNull
    public Registry getRegistry() {
        return registry;
    }

    @NotNull
    public Map<RepositoryActionKind, Action> getRepositoryActions() {
        return repositoryActions;
    }

    /**
     * The log window's own action context, made at the first call.
     */
    @NotNull
    public ActionContext getActionContext() {
        if (actionContext == null) {
            actionContext = new ActionContext2(getOwner(), view.getJobRunner(), ActionScope.LOG, treeModelStore, view, context, view);
        }
        return actionContext;
    }

    /**
     * Fills the tool bar builder with the registered actions, in the order they were registered.
     */
    public void initToolBar() {
        toolBarBuilder.ids.clear();
        toolBarBuilder.ids.addAll(registry.actions.keySet());
    }

    @NotNull
    public ToolBarBuilder getToolBarBuilder() {
        return toolBarBuilder;
    }

    /**
     * A pane whose actions join the window's.
     */
    public void registerPane(@NotNull Object pane) {
        panes.add(pane);
    }

    @NotNull
    public Menu2 createCommitMenu(@NotNull LogSelectionController selection, @NotNull EventBus eventBus, @NotNull Registry registry, @NotNull LogView view, @NotNull ServiceLocator context) {
        return new Menu2("Commit");
    }

    @NotNull
    public List<LoggingInit> createBranchActions(@NotNull LogSelectionController selection, @NotNull LogView view) {
        List<LoggingInit> actions = new ArrayList<>();
        for (String id : new String[] {LogActionIds.OPEN, LogActionIds.SELECT}) {
            LoggingInit action = registry.find(id);
            if (action != null) {
                actions.add(action);
            }
        }
        return actions;
    }

    @NotNull
    public Menu2 createBranchMenu(@NotNull ActionContext actionContext) {
        return new Menu2("Branches");
    }

    public void dispose() {
        disposed = true;
        panes.clear();
    }

    /**
     * The window's actions by id.
     */
    public static final class Registry {
        private final Map<String, LoggingInit> actions = new LinkedHashMap<>();

        public void register(@NotNull String id, @NotNull LoggingInit action) {
            actions.put(id, action);
        }

        /**
         * Null when no action has the id.
         */
        @Nullable
        public LoggingInit find(@NotNull String id) {
            return actions.get(id);
        }

        /**
         * Fails for an unknown id.
         */
        @NotNull
        public LoggingInit get(@NotNull String id) {
            LoggingInit action = actions.get(id);
            if (action == null) {
                throw new IllegalArgumentException("Unknown action " + id);
            }
            return action;
        }

        @NotNull
        public List<String> getIds() {
            return Collections.unmodifiableList(new ArrayList<>(actions.keySet()));
        }
    }

    /**
     * Which actions the tool bar shows.
     */
    public static final class ToolBarBuilder {
        private final List<String> ids = new ArrayList<>();

        /**
         * Puts one item per known action id on the tool bar (the action's title; a click triggers
         * it), replacing what it showed.
         */
        public void fill(@NotNull ToolBar toolBar, @NotNull Registry registry) {
            org.eclipse.swt.widgets.ToolBar control = toolBar.getControl();
            if (control.isDisposed()) {
                return;
            }
            for (org.eclipse.swt.widgets.ToolItem item : control.getItems()) {
                item.dispose();
            }
            for (String id : ids) {
                final LoggingInit action = registry.find(id);
                if (action != null) {
                    final org.eclipse.swt.widgets.ToolItem item = new org.eclipse.swt.widgets.ToolItem(control, org.eclipse.swt.SWT.PUSH);
                    item.setText(action.getLabel() == null ? id : action.getLabel());
                    item.addListener(org.eclipse.swt.SWT.Selection, event -> action.trigger());
                }
            }
        }
    }
}

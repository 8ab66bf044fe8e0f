/*
 * Builds the log window: one task queue, one git engine and one tree model store feed the
 * branches, graph, repositories, details, comments, output, debug-log and changes panes. Opening
 * goes through openRepository or showRepository to createOpenTask, whose callback registers the
 * model and calls activateRepository. Activation and refresh go through scheduleRefresh, a queued
 * BackgroundRefreshTask, refreshInBackground and refreshLog, and then loadReviews for the selected
 * repository. The fields are the shared state, and many constructor lambdas read treeModelStore's
 * node cache only when they are called. createContent must run before initialize, because
 * initialize uses the selectionController and viewsContainer that createContent sets.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.io.IoUtil;
import com.miratra.io.PathFormatter;
import com.miratra.norterex.SubmoduleHelper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Most of the interface methods below answer by delegating to a field: the command handler is
 * commandFilter, the git service is gitEngine, the selection provider is selectionController, and
 * the root comes from the graph model's node cache.
 */
public final class LogView extends ViewBase implements ActionTarget, SelectionAware, RefreshTarget, RootProvider, ReviewHost, TreeSorter, RepositoryViewState {

    /**
     * Read in shouldRefresh: when true, a repository that is not selected is still refreshed at
     * once if it has the selected repository's root id and a kind that matches the selected one's
     * kind.
     */
    private static final PropDescBase refreshSubmodulesProp = new @QPropDescB(key = "log.wt.refreshOpenButUnselectedSubmodules", def = true, needsRestart = false, desc = "Defines whether opened but not currently selected *submodule* repositories should be refreshed in background.") RefreshSubmodulesProp();
    /**
     * Checked last in shouldRefresh's expression: when true, every open repository is refreshed at
     * once, so the submodule setting above only matters while this one is false.
     */
    private static final PropDescBase refreshModelsProp = new @QPropDescB(key = "log.wt.refreshOpenButUnselectedModels", def = true, needsRestart = false, desc = "Defines whether opened but not currently selected repositories should be refreshed in background.") RefreshModelsProp();
    /**
     * The logger that open, refresh and cancel messages go to, through debugLogController.log, so
     * they also reach the debug-log pane.
     */
    static final Logger2 LOG_LOGGER = LogFactory.getLogger("norterex.log");
    static final Logger2 COMMAND_LOG_LOGGER = LogFactory.getLogger("norterex.log.command");
    /**
     * Shown on the graph's progress scope once the graph and log are refreshed in
     * refreshInBackground, while completeRefresh finishes the scan. getScanningText also returns
     * it.
     */
    private static final String SCANNING_TEXT = Messages.translate("Scanning WT");

    /**
     * Each pane created in createContent registers with this registry, and selectionController and
     * actions receive the same instance, so they can find the panes.
     */
    private final PaneRegistry paneRegistry = new PaneRegistry();
    private final IgnoreFilter ignoreFilter;
    final SessionState sessionState;
    final TaskQueue taskQueue;
    final TreeModelFactory treeModelFactory;
    final CommitRefresher commitRefresher;
    final RepositorySelection repositorySelection;
    private final BranchesController branchesController;
    final NodeSelectionHandler nodeSelectionHandler;
    final CommitSelectionView changesController;
    final ServiceLocator context;
    private final ColumnConfig settingsCache;
    final GitEngine gitEngine;
    private final CommandFilter commandFilter;
    final GraphController graphController;
    private final LogFilesPanel detailsController;
    final CommentsController commentsController;
    final OutputController outputController;
    private final DebugLogController debugLogController;
    private final SettingsListener settingsListener;
    private final ReloadAction reloadAction;
    private final MessageQueue gitConfig;
    private final LogCommand logCommand;
    final CommandRunner commandRunner;
    private final ActionHandler actionHandler;
    private final ActionDispatcher actionDispatcher;
    /**
     * The review handler: loadReviews has it read stored pull requests for a log, reviewRefsOf has
     * it lay out their labels, and each change it reports makes the constructor's listener refresh
     * commitRefresher.
     */
    private final PullRequestReviewHandler treeController;
    /** The laid-out log whose shown versions the review handler took over last. */
    @Nullable
    private volatile CommitGraphLayout reviewLayout;
    /** The labels of the stored pull requests by commit in that laid-out log, made anew with it. */
    private Map<CommitId, List<RefEntry>> reviewRefs = Map.of();
    private final ErrorHandler errorHandler;
    private final PreferencesListener preferencesListener;
    private final TableModelHolder tableModelHolder;
    private final SubmoduleHelper submoduleHelper;
    private final ProgressTracker credentialsProvider;
    final ProcessLauncher processLauncher;
    private final Clock clock;
    private final EventBus eventBus;
    private final FileStatusCache fileStatusCache;
    private final ContextMenuBuilder contextMenuBuilder;
    final PathConsumer dirtyStateSupplier;
    final RepoCache repoCache;
    final TreeModelStore treeModelStore;
    final RootSelection rootSelection;
    private final ExitHandler exitHandler;
    /**
     * Besides scheduling, it supplies the hooks that every open task built by createOpenTask
     * receives.
     */
    private final RepositoryProblemScheduler refreshScheduler;
    private final GitCommandFactory gitCommandFactory;
    /** The Graph pane's content: text filter, graph table, drag-and-drop. */
    final LogGraphPane graphPane;
    /** The graph panel over the Graph pane's table (columns, row menu, operations on the log); set in createContent. */
    CommitPanel commitPanel;
    /** The graph the Graph pane shows: loads the shown repository's log and applies it to the pane. */
    final LogWindowGraph logGraph;
    /**
     * The repository watcher built last in the constructor, and disposed in dispose right after
     * actions.
     */
    private final RepositoryWatcher scheduler;
    private TabHost viewsContainer;
    LogSelectionController selectionController;
    LogActions actions;
    ToolBar toolBar;
    @Nullable
    PendingOpenRequest pendingOpenRequest;
    /** The file or directory whose history the window shows, null for the whole repository. */
    @Nullable
    Labelled logFile;
    /** Where the history of logFile starts. */
    @NotNull
    LogRevisionSpec logRevision = LogRevisionSpec.DEFAULT;
    /**
     * True only while an open callback applies its update batch. The selection listener installed
     * in initialize returns at once while it is set, so selection changes caused by the batch do
     * not close or activate repositories.
     */
    private boolean initializing;
    ToolBar bottomToolBar;
    /** The images the window draws (the authors' avatars). */
    private final ImageCache imageCache;

    /**
     * Builds the controllers in dependency order: the engine needs the task queue and command
     * filter, the tree model store needs the command runner and refresh scheduler, and the
     * providers, event bus and graph controller need the store. Lambdas that read commitPanel or
     * actions read the field each time they run, so they see the values set later by createContent
     * and initialize.
     */
    public LogView(@NotNull ServiceLocator context) {
        super(context.getConfigStore().getSettings(), "log", WindowMode.log);
        clock = context.getPreferences2();
        ColumnConfig columnConfig = new ColumnConfig(context.getPreferences().getPrefs(), true);
        repoCache = new RepoCache(this, context.getViewFactory(), context.getExecutor(), context.getMessageQueue());
        settingsCache = columnConfig;
        this.context = context;
        outputController = new OutputController(context.getPreferences());
        debugLogController = new DebugLogController();
        gitConfig = context.getMessageQueue();
        logCommand = gitConfig.getChild("git-log");
        sessionState = new SessionState(context.getModel().getRepositories().getRepositoryConfig().getGitExecutable(), getShell());
        treeModelFactory = new LogTreeModelFactory(this, sessionState);
        tableModelHolder = new TableModelHolder();
        tableModelHolder.addListener(getShell());
        SelectionHandler historySelection = tableModelHolder.create(3, 200);
        UiContext uiContext = getUiContext();
        taskQueue = new TaskQueue(treeModelFactory, treeModelFactory, new CommandFilter(this, uiContext));
        taskQueue.addListener(new LogTaskListener(this, historySelection));
        // The task queue listens to the shared selection model from here on, and dispose removes
        // it again after disposing the queue.
        context.getSelectionModel().addListener(taskQueue);
        commandFilter = new CommandFilter(this, uiContext);
        gitEngine = new GitEngine(taskQueue, context.getStorage(), commandFilter, outputController, new LogEngineListener(this));
        SelectionContext selectionContext = context.getHistoryModel();
        LayoutContext layoutContext = new LayoutContext(gitEngine, context, clock, context.getPreferences(), context.getSelectionContext(), selectionContext, context.getOptions(), context.getViewFactory());
        NotesStore notesStore = context.getStatusTracker();
        credentialsProvider = ProgressTrackers.create(layoutContext, context.getHostingProviders(), selectionContext, context.getPullRequestSupport(), notesStore);
        errorHandler = new LogErrorHandler(this, context);
        // The submodule helper gets a callback that runs a full RESET refresh of all scopes for
        // the selected repository, the same call as refreshShown below.
        submoduleHelper = new SubmoduleHelper(context, gitEngine, () -> refresh(true, Collections.singleton(RefreshScope.ALL), RefreshMode.RESET, null));
        processLauncher = new ProcessLauncher(context.getStorage(), false, uiContext);
        CommandOutputFilter outputFilter = new CommandOutputFilter(sessionState, Collections.singletonList(CommandRunner.LOG_COMMAND));
        // The git executable is looked up through a supplier each time it is needed, so the
        // current git settings in storage are used, not a value captured at construction.
        commandRunner = new CommandRunner(gitEngine, processLauncher, () -> context.getStorage().getGitSettings(false, uiContext).getGitExecutable(), outputFilter, gitEngine, context.getCommandLauncher(), gitConfig,
                logCommand, context.getViewFactory(), uiContext);
        refreshScheduler = new RepositoryProblemScheduler(gitEngine, processLauncher, processLauncher, context.getCommandLauncher(), gitConfig, logCommand, () -> context.getCredentialsProvider(false, getUiContext()), submoduleHelper, context.getHookRunner(),
                context.getExternalTools(), context.getRegistration(), context.getLicenseManager(), context.getModel().getRepositories(), context.getGitFlow(), context.getDialogFactory(uiContext), context.getViewFactory(), uiContext);
        // The central store of open tree models and the selected one. The lookups below that read
        // getNodeCache or getSelectedLogGraph all go through it.
        treeModelStore = new TreeModelStore(columnConfig, repoCache, context.getCommandLauncher(), this, commandRunner, refreshScheduler, taskQueue);
        treeController = new PullRequestReviewHandler(context.getReviewService(), treeModelStore, treeModelStore, this, credentialsProvider);
        PullRequestsProvider pullRequestsProvider = new PullRequestsProvider(context.getIssueTracker(), treeModelStore, this, credentialsProvider, errorHandler);
        IssuesProvider issuesProvider = new IssuesProvider(context.getIssueTracker(), treeModelStore, this, credentialsProvider, errorHandler);
        BuildStatusProvider buildStatusProvider = new BuildStatusProvider(context.getIssueTracker(), treeModelStore, this, errorHandler);
        ReviewsProvider reviewsProvider = new ReviewsProvider(context.getIssueTracker(), treeModelStore, this, credentialsProvider, errorHandler);
        // The four providers and the review handler feed the same bus, and the listeners added
        // below react to any event from it.
        eventBus = new EventBus(pullRequestsProvider, issuesProvider, buildStatusProvider, reviewsProvider, treeController);
        imageCache = new ImageCache(getShell());
        graphController = new GraphController(treeModelStore, false, context, eventBus, eventBus, treeModelStore, gitEngine, commandFilter, treeModelStore, tableModelHolder, columnConfig, RefreshRequest.DEFAULT, debugLogController, imageCache, taskQueue, uiContext);
        detailsController = new LogFilesPanel(treeModelStore::getSelectedLogGraph, treeModelStore, treeModelStore, context.getFileWatcher(), commandFilter, context.getViewFactory(), context.getPreferences(), true, eventBus, context.getHostingProviders(),
                context.getDiffSettings(), getShell(), columnConfig, context.getSyntaxSupport());
        // Each bus event makes the details panel reload its view, run asynchronously on the UI
        // thread so the posting thread does not wait for it.
        eventBus.addListener(event -> UiThread.asyncExec(() -> detailsController.refreshView(), detailsController));
        CommitTable commitTable = graphController.getCommitTable();
        commitTable.addSelectionListener(new CommitTableListener(this));
        eventBus.addListener(new LogEventListener(this));
        GraphModel graphModel = graphController.getGraphModel();
        commitRefresher = new CommitRefresher(false, graphModel, eventBus, clock, layoutContext, false);
        // The two lookups answer only for the repository the store currently shows. Hosting info
        // or upstream info is returned when the asked location equals the node cache's location,
        // and null for any other location or when no node cache exists.
        repositorySelection = RepositorySelection.create(context.getRepositoryManager(), location -> {
            NodeCache nodeCache = treeModelStore.getNodeCache();
            if (nodeCache == null) {
                return null;
            }
            return Objects.equals(location, nodeCache.getLocation()) ? nodeCache.getRepository().getHostingInfo() : null;
        }, context.getRecentRepositories(), new RepositorySelectionCallback(this), location -> {
            NodeCache nodeCache = treeModelStore.getNodeCache();
            if (nodeCache == null) {
                return null;
            }
            return Objects.equals(location, nodeCache.getLocation()) ? nodeCache.getRepository().getUpstreamInfo() : null;
        }, layoutContext);
        ActionGroup actionGroup = new ActionGroup();
        // The action group carries the commit refresher into the branches controller built below.
        ActionGroups.add(actionGroup, commitRefresher);
        ignoreFilter = new IgnoreFilter(true, context.getPreferences().getPrefs());
        branchesController = BranchesController.create(context.getCommandSupport(commandFilter), actionGroup, new BranchesOptions(true, true, true, false, eventBus, ignoreFilter), eventBus, new BranchesSelectionHandler(this, commitTable), treeModelStore);
        // For a repository with no cached log graph in the store, the runner lookup returns null.
        branchesController.setOverviewModel(pullRequestsProvider.listIn(BranchOverviewModel.create(new BranchOverviewOptions(gitEngine, taskQueue, this, gitConfig, uiContext), null, new RefOverviewOptions(), treeModelStore, repo -> {
            LogGraphCache graph = treeModelStore.getLogGraph(repo);
            return graph != null ? graph.getRunner() : null;
        })));
        // The providers go in the order pull requests, issues, build status, reviews. The handler
        // needs this list first, so each provider is given the handler afterwards through
        // setActionHandler.
        List list = new ArrayList<>();
        list.add(pullRequestsProvider);
        list.add(issuesProvider);
        list.add(buildStatusProvider);
        list.add(reviewsProvider);
        actionHandler = new ActionHandler(list, context.getIssueTracker(), graphModel, eventBus, gitEngine, true, uiContext);
        pullRequestsProvider.setActionHandler(actionHandler);
        issuesProvider.setActionHandler(actionHandler);
        buildStatusProvider.setActionHandler(actionHandler);
        reviewsProvider.setActionHandler(actionHandler);
        graphController.connect(branchesController, actionHandler, commitRefresher);
        // Activating the commit table clears the repository selection's focus, and deactivating it
        // clears the branches selection.
        commitTable.addActivationListener(event -> repositorySelection.clearFocus());
        commitTable.addDeactivationListener(event -> branchesController.clearSelection());
        actionDispatcher = new ActionDispatcher(actionHandler, getShell(), this);
        commentsController = new CommentsController(context.getPreferences().getStorage().getRoot().getNode("log.comments"), eventBus, context.getOptions(), graphModel, commitTable, detailsController, context.getViewFactory(), uiContext);
        // the hosting providers whose comments on the selected commit the comments pane shows
        commentsController.connect(context, getJobRunner(), treeModelStore::getNodeCache);
        treeController.setNavigator(graphController.getNavigator());
        // The callback runs the RESET_COLUMNS action only if the registry has one. It reads
        // actions when called, and that field is null until initialize has run.
        gitCommandFactory = new GitCommandFactory(credentialsProvider, gitEngine, context.getHostingProviders(), context.getPreferences().getWorkbench(), () -> {
            LoggingInit action = actions.getRegistry().find(LogActionIds.RESET_COLUMNS);
            if (action != null) {
                action.run();
            }
        });
        // A full RESET refresh of all scopes for the selected repository.
        final Runnable refreshShown = () -> refresh(true, Collections.singleton(RefreshScope.ALL), RefreshMode.RESET, null);
        // After a drop operation finishes, the drop service posts refreshShown to the UI thread.
        final DropService dropService = new DropService(new DropMenuService(gitEngine, gitEngine, getShell().getDisplay(), uiContext), getJobRunner(), uiContext,
                () -> UiThread.asyncExec(refreshShown, this));
        // The root supplier prefers the loaded log's root and falls back to the repository's root
        // when no log is loaded. It returns null when nothing is shown.
        graphPane = new LogGraphPane(() -> {
            NodeCache shown = treeModelStore.getNodeCache();
            // The root the shown log was last loaded with (a refresh reads HEAD and the refs anew).
            LogGraphCache loaded = shown != null ? shown.getLogGraph() : null;
            return loaded != null ? loaded.getLog().getRoot() : shown != null ? shown.getRepository().getRoot() : null;
        }, treeModelStore::getSelectedLogGraph, graphController.getGraphModel(), dropService, gitCommandFactory, getPreferenceStore(), uiContext, rows -> {
            // Rows become nodes in the order given, and the commit table's selection is replaced
            // with them. A row with a non-null ref becomes a working-tree node carrying the
            // store's current working-tree status.
            Set<LogNode> nodes = new LinkedHashSet<>();
            for (Object row : rows) {
                // the Working Tree row carries the working tree's state, not a commit
                final Commit commit = (Commit) row;
                nodes.add(commit.getRef() != null ? new LogNode(null, treeModelStore.getWorkingTreeStatus()) : new LogNode(commit, null));
            }
            graphController.getCommitTable().setSelectedNodes(nodes);
        });
        graphPane.pullRequests = pullRequestsProvider;
        // The pane asks reviewRefsOf for each commit's review labels, and that method rebuilds its
        // map only when the laid-out log changes.
        graphPane.reviews = this::reviewRefsOf;
        // Graph loads run through the task queue. The commit panel is handed in as a supplier
        // because it exists only after createContent.
        logGraph = new LogWindowGraph(taskQueue::execute, graphController.getGraphModel(), graphPane, context.getPreferenceRegistry(), treeModelStore::getNodeCache,
                () -> commitPanel, uiContext);
        // Runs with the parent composite when the graph controller builds its pane. The row
        // listener and progress binding need the control that graphPane.create makes, so they
        // follow it.
        graphController.setPaneContent(parent -> {
            graphPane.create(parent);
            // a double click on a row runs the commit table's default action
            graphPane.getControl().getCanvas().addListener(org.eclipse.swt.SWT.MouseDoubleClick, event -> {
                LoggingInit open = graphController.getCommitTable().getDefaultAction();
                // The default action fires only when one is set and hitTest reports something at
                // the click point. A double click where hitTest finds nothing does nothing.
                if (open != null && graphPane.getControl().hitTest(event.x, event.y) != null) {
                    open.trigger();
                }
            });
            logGraph.installRowListener();
            logGraph.bindProgress(graphPane, graphPane::setTitle);
        });
        nodeSelectionHandler = new NodeSelectionHandler(false, getShell(), eventBus, eventBus, graphController.getNavigator(), notesStore, gitCommandFactory, context.getOptions().getTextSettings(), context.getWindowManager(), this,
                context.getFileWatcher(), context.getViewFactory(), this, processLauncher, context.getHistoryModel(), getUiContext());
        changesController = new CommitSelectionView(treeModelStore::getSelectedLogGraph, context.getStagingSupport(), context.getBlameSupport(), detailsController, gitEngine, context.getConflictSolver(), context.getExternalDiff(), eventBus, context.getOptions(), taskQueue,
                commandFilter, uiContext);
        commentsController.setChangesController(changesController);
        preferencesListener = new LogPreferencesListener(this, context.getToolsConfig());
        // One call can carry several keys, and each matching branch runs. For example, keys
        // {accelerators, tools} update the actions and the tools listener but not the tool bar.
        // shellCreated registers this listener for exactly these three keys.
        settingsListener = keys -> {
            if (keys.contains("settings.accelerators")) {
                actions.update();
            }
            if (keys.contains("settings.log.toolbar.git")) {
                updateToolBar();
            }
            if (keys.contains("settings.preferences.tools")) {
                preferencesListener.update();
            }
        };
        reloadAction = new LogReloadAction(this);
        fileStatusCache = new LogFileStatusCache(uiContext);
        contextMenuBuilder = new ContextMenuBuilder(uiContext);
        dirtyStateSupplier = new LogDirtyStateSupplier(this);
        rootSelection = new RootSelection(this, context.getRootSelectionSupport(), WindowMode.log);
        exitHandler = new LogExitHandler(this, context);
        treeModelStore.setRepositorySelection(repositorySelection);
        // With no path and no target, the title is the product name and version.
        updateTitle((Path) null, (LogTarget) null, (Commit) null);
        initState();
        // Any change in the review handler refreshes the commits.
        treeController.addChangeListener(event -> commitRefresher.refresh());
        // A column configuration change invalidates the graph model, so it is drawn again with the
        // new columns.
        columnConfig.addListener(config -> graphModel.invalidate());
        // The change is a pair: the first element is true when the selected model changed, and the
        // second lists repositories for the recent list. With auto-scroll on and no pending
        // changes, the graph is invalidated. With 2 pending changes and a consumed keep-position
        // flag of true, it is left alone.
        treeModelStore.addListener(change -> {
            if ((Boolean) change.getFirst()) {
                OpenRepository selected = treeModelStore.getSelectedModel();
                RepositoryStatus status = selected != null ? selected.getStatus() : null;
                boolean keepPosition = false;
                if (status != null && status.getPendingChangeCount() > 0) {
                    keepPosition = columnConfig.consumeKeepPosition();
                }
                if (commitTable.getModel() != null && columnConfig.isAutoScroll() && !keepPosition) {
                    graphModel.invalidate();
                }
                FileSelection2 selection = detailsController.getSelection();
                // With no details selection the working tree is not refreshed; the repositories in
                // the second element are still added to the recent list.
                if (selection != null && selection.getAnchor() == Anchor.WORKING) {
                    detailsController.refreshWorkingTree();
                }
            }
            for (OpenRepository repository : (List<OpenRepository>) change.getSecond()) {
                addToRecentRepositories(repository);
            }
        });
        scheduler = RepositoryWatcher.create(context.getRepositoryManager(), context.getRecentRepositories(), gitEngine, context.getModel().getRepositories().getSettings().getWatchSettings(), context.getCommandLauncher());
    }

    /**
     * BUSY as soon as the current or any queued task is not a BackgroundRefreshTask, so background
     * refreshes alone leave the window IDLE.
     */
    @Override
    public ActivityState getActivityState() {
        return hasForegroundTasks(taskQueue) ? ActivityState.BUSY : ActivityState.IDLE;
    }

    @Override
    @NotNull
    public CommandHandler getCommandHandler() {
        return commandFilter;
    }

    /**
     * The panes are added to the tab host in a fixed order. commitPanel needs the tab host, so it
     * is built after the panes, and selectionController needs the controllers whose panes now
     * exist. repositorySelection is initialized only after selectionController is set.
     */
    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        Composite composite = Layouts.createComposite(parent);
        UiContext uiContext = getUiContext();
        ThemeColors colors = context.getThemeSupport().getColors();
        viewsContainer = new TabHost(false, composite, colors);
        viewsContainer.setWorkbench(context.getPreferences().getWorkbench(), uiContext);
        viewsContainer.addPane(branchesController.createPane("branches", paneRegistry));
        viewsContainer.addPane(graphController.createPane(paneRegistry));
        viewsContainer.addPane(createRepositoriesPane(paneRegistry));
        viewsContainer.addPane(nodeSelectionHandler.createPane(detailsController.getFileTable(), paneRegistry, viewsContainer));
        viewsContainer.addPane(detailsController.createPane(paneRegistry));
        viewsContainer.addPane(commentsController.createPane(paneRegistry));
        viewsContainer.addPane(outputController.createPane("output", paneRegistry));
        viewsContainer.addPane(debugLogController.createPane("debug-log", paneRegistry));
        viewsContainer.addPane(changesController.createPane("changes", paneRegistry));
        commitPanel = new CommitPanel(logGraph, graphPane, gitEngine, taskQueue, viewsContainer, graphController.getGraphModel(), graphController.getNavigator(),
                context.getStatusTracker(), new NodeFilter(eventBus, treeModelStore::getSelectedLogGraph), graphController.getCommitTable(),
                tableModelHolder.create(org.eclipse.swt.SWT.CURSOR_WAIT, 200), getPreferenceStore(), context);
        // The Branches pane's menu: Check Out for the selected branches; the window refreshes after.
        commitPanel.getHost().branchActions = new BranchActions(new HeadRunner(getJobRunner(), gitCommandFactory, uiContext), this, uiContext);
        // Expects at least one row, because rows.get(0) is passed twice as the menu's anchor row,
        // while the full list is handed over as a supplier.
        branchesController.setRowMenu(rows -> new BranchesMenuBuilder(commitPanel.getHost(), true, false, rows.get(0), null, graphController.getGraphModel(), () -> rows, rows.get(0)));
        selectionController = new LogSelectionController(this, treeModelStore, paneRegistry, graphController.getCommitTable(), branchesController, commentsController, changesController, detailsController, context.getPreferences2(), repositorySelection);
        nodeSelectionHandler.setSelectionController(selectionController);
        repositorySelection.initialize();
        CommitTable commitTable = graphController.getCommitTable();
        nodeSelectionHandler.setCommitTable(commitTable);
        // Each selection change in the commit table goes to onCommitsSelected, which chooses
        // between one commit, a range, or clearing the details.
        commitTable.addSelectionChangeListener((SelectionChangeListener) () -> {
            onCommitsSelected(commitTable.getSelectedNodes());
        });
        changesController.initialize(selectionController, sessionState.getOutputSink(), tableModelHolder);
        // Each bus event refreshes the commit table, run or scheduled on the UI thread and tied to
        // the table.
        eventBus.addListener(event -> UiThread.execOrSchedule(() -> {
            commitTable.refresh();
        }, commitTable));
        ContextMenuHandlers menuHandlers = new ContextMenuHandlers(gitEngine, submoduleHelper, contextMenuBuilder, fileStatusCache, uiContext);
        commitTable.setMenuProvider(new CommitTableMenu(selectionController, treeModelStore, this, errorHandler, context.getPreferences2(), submoduleHelper, menuHandlers, context.getStatusTracker(), context.getPreferences().getWorkbench(), commitTable.getFilter()));
        branchesController.initialize();
        RecentRepositoryMenus.install(repositorySelection, context.getRecentRepositories(), context.getModel().getStartupState());
        commitTable.initialize();
        ConfigPanelFactory panelFactory = new ConfigPanelFactory(gitConfig, logCommand);
        // The tab host fills the composite, the config panel sits at the bottom, and the status
        // bar takes a row under it. Only on macOS are margins added.
        LayoutBuilder layout = LayoutBuilder.create(composite);
        layout.fillRows();
        if (Platform.isMac()) {
            layout.addMargins();
        }
        layout.add(viewsContainer.getControl(), layout.fill(), 0);
        layout.add((Control) panelFactory.getPanel().createObject(composite), layout.bottom(), 0, false, false, true, true);
        layout.add(sessionState.createStatusBar(panelFactory, composite), layout.row(), 0);
        // On each selection change, the status bar gets the commit count and the node selection
        // handler updates from the controller.
        selectionController.addChangeListener(() -> {
            sessionState.setCommitCount(0, selectionController.getCommitCount());
            nodeSelectionHandler.update(selectionController);
        });
        return composite;
    }

    /**
     * Uses actions, which initialize creates, so it must run after initialize.
     */
    @Override
    protected void registerActions(@NotNull Shell shell) {
        context.getActionRegistry().register(actions.getRegistry(), preferencesListener, this);
        actions.update();
    }

    @Override
    protected Control createToolBar(@NotNull Shell shell) {
        toolBar = ToolBar.create(shell);
        return toolBar.getControl();
    }

    /**
     * Uses the repository at path, or the selected one when path is null. It does nothing when
     * neither exists. Repositories that shouldRefresh turns down are only marked, and
     * activateRepository reads that mark later through getRefreshRequest.
     */
    @Override
    public void refresh(boolean full, @NotNull Collection scopes, @NotNull RefreshMode mode, @Nullable Path path) {
        OpenRepository repository = path != null ? treeModelStore.findModel(path) : treeModelStore.getSelectedModel();
        if (repository == null) {
            return;
        }
        // Files may have changed outside the program: the next working-tree status scans again.
        TreeVisitor.markChanged(repository.getLocation().getPath(), ChangeKind.RECURSIVE);
        // Marking and flushing happen before the refresh decision, so even a deferred refresh will
        // rescan the files.
        TreeVisitor.flush();
        if (shouldRefresh(repository)) {
            scheduleRefresh(repository, full, scopes, mode);
        } else {
            repository.markForRefresh(full, scopes);
        }
    }

    @Override
    @NotNull
    public GitService getGitService() {
        return gitEngine;
    }

    @Override
    @NotNull
    public Workbench getWorkbench() {
        return context.getPreferences().getWorkbench();
    }

    @Override
    @NotNull
    public PreferenceStore getPreferenceStore() {
        return context.getPreferences().getPrefs();
    }

    @Override
    @NotNull
    public Display getDisplay() {
        return getShell().getDisplay();
    }

    /**
     * Reads the repository shown in the graph model, not the store's selection, and returns null
     * when the graph has no node cache.
     */
    @Nullable
    public RepoRoot getCurrentRoot() {
        NodeCache nodeCache = graphController.getGraphModel().getNodeCache();
        if (nodeCache == null) {
            return null;
        }
        return nodeCache.getRepository().getRoot();
    }

    /**
     * Needs the selectionController and viewsContainer that createContent set. actions is created
     * here, and the branch setup, the Refresh registration and the tool bars all depend on it, so
     * they follow it.
     */
    @Override
    protected void initialize(Shell shell) {
        LogActionTargets targets = new LogActionTargets(new ReviewActionTarget(treeController, this), actionHandler);
        AvatarSupport avatarSupport = new AvatarSupport(submoduleHelper.getSubmoduleSupport(), context.getModel().getRepositories().getSettings().getDisplaySettings(), context.getOptions().getTextSettings(), getUiContext(), gitEngine, gitEngine, commandFilter);
        // The graph's Author column draws the authors' avatars while the Gravatar setting is on.
        avatarSupport.show(new AvatarSettings(context.getSettings().section("avatars")),
                new AvatarCache(context.getSession().getContext().getSettingsDir().resolve("avatars")), imageCache);
        // The graph pane's table must exist by now, which means the graph pane was created in
        // createContent; otherwise the assertion fails.
        Assertions.notNull(graphPane.getTable()).columns.setAvatars(avatarSupport);
        actions = new LogActions(treeModelStore, selectionController, this, changesController, taskQueue, graphController, detailsController, context, gitEngine, this, this, commitRefresher, treeModelStore, outputController, viewsContainer, reloadAction,
                branchesController, commandRunner, eventBus, treeController, targets, context.getReviewService(), context.getExternalTools(), errorHandler, avatarSupport, submoduleHelper, credentialsProvider, contextMenuBuilder, fileStatusCache, taskQueue, settingsCache,
                rootSelection, repositorySelection, dirtyStateSupplier, paneRegistry, preferencesListener, gitCommandFactory);
        actions.update();
        ViewerFactory viewerFactory = target -> createViewer(target);
        repositorySelection.setTreeHandler(new RepositoryTreeHandler(actions.getRepositoryActions(), context.getToolsConfig(), true, viewerFactory, selectionController, context.getRepositoryManager(), getUiContext()));
        setupBranchesActions();
        // The window's Refresh: a full rescan of the shown repository, its working tree included.
        actions.getRegistry().register(ConfigKeys.REFRESH.getId(), new LoggingInit("Refresh") {
            @Override
            protected void execute() {
                LogView.this.refresh(true, Collections.singleton(RefreshScope.ALL), RefreshMode.DEFAULT, null);
            }
        });
        actions.initToolBar();
        // Every branches menu gets the action dispatcher before the controller fills in its
        // entries.
        branchesController.setMenuCustomizer((MenuCustomizer) menu -> {
            menu.addDispatcher(actionDispatcher);
            branchesController.fillMenu(menu);
        });
        // The bottom tool bar sits below the content, which ViewBase.open has laid out already.
        bottomToolBar = ToolBar.create(shell);
        bottomToolBar.getControl().setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.BOTTOM, true, false));
        bottomToolBar.setContent(ToolBarFactory.create(actions.getRegistry(), rootSelection, selectionController::addChangeListener));
        actions.registerPane(changesController);
        actions.registerPane(outputController);
        actions.registerPane(debugLogController);
        CommitTable commitTable = graphController.getCommitTable();
        // The OPEN action becomes the commit table's default action, which a double click on a
        // graph row triggers.
        commitTable.setDefaultAction(actions.getRegistry().get(LogActionIds.OPEN));
        commitTable.setContextMenu(actions.createCommitMenu(selectionController, eventBus, actions.getRegistry(), this, context));
        for (RepositoryActionKind kind : RepositoryActionKinds.all()) {
            repositorySelection.addAction(actions.getRepositoryActions().get(kind));
        }
        repositorySelection.addListener(new RepositorySelectionListener(this), true);
        // The order of checks: a missing entry, node or repository closes the current repository.
        // A target with the current descriptor does nothing. A target the model cannot find also
        // closes. Only then is the target activated. For example, reselecting the shown repository
        // returns at the descriptor check.
        repositorySelection.addChangeListener((Runnable) () -> {
            if (initializing) {
                return;
            }
            RepositoryEntry entry = repositorySelection.getSelectedEntry();
            if (entry == null) {
                closeCurrentRepository();
                return;
            }
            RepositoryNode node = entry.getNode();
            if (node == null) {
                closeCurrentRepository();
                return;
            }
            if (entry.getRepository() == null) {
                closeCurrentRepository();
                return;
            }
            OpenRepository current = treeModelStore.getSelectedModel();
            // Both the entry's root and that root's model must be present, or the assertion fails.
            RepositoryTreeModel model = (RepositoryTreeModel) Assertions.notNull((RepositoryTreeModel) ((RepositoryEntry) Assertions.notNull(entry.getRoot())).getModel());
            OpenRepository target = model.findRepository(((RepositoryNode) node).getDescriptor());
            if (current != null && target != null && target.getDescriptor().equals(current.getDescriptor())) {
                return;
            }
            if (target == null) {
                closeCurrentRepository();
                return;
            }
            activateRepository(model, null, target, null);
        });
        // Undone in dispose through unregister, against the same repository manager.
        selectionController.register(context.getRepositoryManager());
        detailsController.initActions(actions, context.getToolsConfig(), this, selectionController, submoduleHelper.getFileActions(), context.getCommitDetailsFactory(), avatarSupport, actions);
        commentsController.initialize();
    }

    /**
     * The listeners registered here are removed in dispose: settingsListener for three keys, and
     * changesController for text component settings.
     */
    @Override
    protected void shellCreated(@NotNull Shell shell) {
        super.shellCreated(shell);
        viewsContainer.restoreLayout();
        toolBar.setMenu(PopupMenus.create(LogActionIds.TOOLBAR_MENU, actions.getRegistry(), shell));
        updateToolBar();
        context.getHistoryModel().addListener("settings.accelerators", settingsListener);
        context.getHistoryModel().addListener("settings.log.toolbar.git", settingsListener);
        context.getHistoryModel().addListener("settings.preferences.textcomponents", changesController);
        context.getHistoryModel().addListener("settings.preferences.tools", settingsListener);
    }

    /**
     * Repositories are collapsed and actions and the watcher disposed first. Then views,
     * listeners, graph and controllers are torn down. The task queue is disposed after
     * super.dispose, and the git-log command child is closed last.
     */
    @Override
    protected void dispose() {
        collapseRepositories(getRepositories(), context.getRepositoryManager(), this);
        actions.dispose();
        scheduler.dispose();
        resetViews();
        context.getHistoryModel().removeListener(settingsListener);
        context.getHistoryModel().removeListener(changesController);
        // cancels the graph's loads and detaches it from the preferences
        logGraph.resetAndReload();
        graphController.dispose();
        repositorySelection.dispose();
        detailsController.reset();
        changesController.dispose();
        nodeSelectionHandler.dispose();
        actionHandler.dispose();
        selectionController.unregister(context.getRepositoryManager());
        super.dispose();
        taskQueue.dispose();
        context.getSelectionModel().removeListener(taskQueue);
        logCommand.close();
    }

    @Override
    public boolean supportsRepositorySelection() {
        return true;
    }

    @Override
    @NotNull
    public Set getSelectedRepositories() {
        return repositorySelection.getSelectedRepositories();
    }

    @Override
    public void openRepositories(@NotNull Set repositories, boolean expand, boolean selectIfOpen) {
        if (selectIfOpen && repositorySelection.getSelectedRepositories().containsAll(repositories)) {
            repositorySelection.selectRepositories(repositories);
            return;
        }
        Set added = repositorySelection.addRepositories(repositories);
        // each added repository is opened in the window (RepositorySelectionCallback)
        if (added.size() > 0) {
            expandRepositories(added, context.getRepositoryManager(), this);
        }
    }

    @Override
    protected void close(boolean force) {
        // The window closes only through the callback, with the answer confirmClose gives after it
        // sees the selected repositories and whether foreground tasks run.
        ViewBase.confirmClose(repositorySelection.getSelectedRepositories(), isBusy(), false, force, context.getModel().getStartupState(), getWorkbench(), getUiContext(), confirmed -> super.close(confirmed));
    }

    @Override
    public void closeRepositories(@NotNull Set repositories) {
        // The repositories leave the selection first and are then collapsed in the repository
        // manager.
        repositorySelection.removeRepositories(repositories);
        collapseRepositories(repositories, context.getRepositoryManager(), this);
    }

    /**
     * Empties the tab host's panes and drops every tree model from the store.
     */
    @Override
    public void resetViews() {
        viewsContainer.clear();
        treeModelStore.clear();
    }

    @Override
    public boolean isBusy() {
        return hasForegroundTasks(taskQueue);
    }

    @Override
    public boolean isView(@NotNull View view) {
        return view == this;
    }

    @Override
    public SelectionProvider getSelectionProvider() {
        return selectionController;
    }

    /**
     * Must be called on the UI thread. The descriptor's chain of parents is walked up and
     * reversed, so the outermost path is tried first. For example, a submodule inside root R gives
     * [R, R/sub]. The first path the manager knows reveals the descriptor and adds that
     * repository. When no path matches, an error dialog is shown.
     */
    public void openRepository(@NotNull RepositoryDescriptor descriptor, @Nullable Commit commit, @NotNull OpenParameters parameters) {
        UiThread.checkThread();
        pendingOpenRequest = new PendingOpenRequest(descriptor, commit, parameters);
        List<Path> paths = new ArrayList<>();
        for (RepositoryDescriptor current = descriptor; current != null; current = current.getParent()) {
            paths.add(current.getPath());
        }
        // look for the outermost known repository first
        Collections.reverse(paths);
        for (Path path : paths) {
            for (Repository2 repository : (Set<Repository2>) context.getRepositoryManager().getRepositories()) {
                if (path.equals(repository.getPath())) {
                    repositorySelection.revealRepository(descriptor);
                    repositorySelection.addRepositories(Collections.singleton(repository));
                    return;
                }
            }
        }
        MessageDialogs.showError("sgLogOpenUnknownRepository", "Log", "Unknown repository '" + descriptor.getPath() + "'",
                "You have tried to open a repository which is not known to NorteRex.", false, getUiContext());
    }

    /**
     * The root model is found by root id, and a model whose root id disagrees throws
     * ConsistencyException. A repository not open yet is opened with select set. An open one is
     * activated, and a ref or hash, if given, is resolved in the background and selected in the
     * graph.
     */
    public void showRepository(@NotNull RepositoryDescriptor descriptor, @NotNull OpenParameters parameters) {
        RepositoryTreeModel model = treeModelStore.findRootModel(descriptor.getRootId());
        if (model == null) {
            return;
        }
        if (!model.getRootId().equals(descriptor.getRootId())) {
            throw new ConsistencyException(model.getPath() + "\n" + model.getRootDescriptor() + "\n" + descriptor.getRootId() + "\n" + descriptor + "\n" + descriptor.getRootId());
        }
        OpenRepository repository = model.findRepository(descriptor);
        if (repository == null) {
            taskQueue.schedule(createOpenTask(model, descriptor, null, parameters, true));
            return;
        }
        activateRepository(model, null, repository, null);
        RefName refName = parameters.getRefName();
        CommitHash commitHash = parameters.getCommitHash();
        if (refName == null && commitHash == null) {
            return;
        }
        taskQueue.schedule((taskContext, monitor) -> {
            NodeCache nodeCache;
            RepositoryState state;
            // Node cache and state are read together under the store's lock, so they match each
            // other with respect to other code that locks the store.
            synchronized (treeModelStore) {
                nodeCache = repository.getNodeCache();
                state = repository.getState();
            }
            // A hash takes priority over the ref name. A ref that does not resolve, or a hash that
            // gives no commit, ends the task with a null result and no UI action.
            RepositoryInfo info = nodeCache.getRepository();
            RefSet refs = state.getRefs(info);
            Commit refCommit = refName != null ? refs.resolve(refName) : null;
            try {
                // The client environment is closed when the block ends. A GitException becomes a
                // UI callback that reports it.
                try (ClientEnvironment environment = gitEngine.createClientEnvironment(info.getRoot())) {
                    Commit commit;
                    if (commitHash != null) {
                        commit = environment.getCommitResolver().resolve(commitHash);
                    } else {
                        if (refCommit == null) {
                            return null;
                        }
                        commit = refCommit;
                    }
                    if (commit == null) {
                        return null;
                    }
                    return ui -> graphController.getNavigator().select(new CommitSelectionRequest(commit, refName, SelectionMode.SET));
                }
            } catch (GitException ex) {
                return ui -> ExceptionHandler.handle(ex, false, ui);
            }
        });
    }

    public RefreshHandler createRefreshHandler() {
        return new LogRefreshHandler(this);
    }

    /**
     * True as soon as any entry's model has the descriptor's root id, and entries without a model
     * are skipped. Only root ids are compared, so a submodule counts as open whenever its root is.
     */
    public boolean isRepositoryOpen(RepositoryDescriptor descriptor) {
        for (RepositoryEntry entry : (Set<RepositoryEntry>) repositorySelection.getEntries()) {
            RepositoryTreeModel model = (RepositoryTreeModel) entry.getModel();
            if (model == null || !Objects.equals(model.getRootId(), descriptor.getRootId())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Empties the panes and the graph, branches, details, changes and output content, but leaves
     * the tree models in the store.
     */
    void clearAll() {
        viewsContainer.clear();
        graphController.clear();
        branchesController.clear();
        detailsController.clearSelection();
        changesController.clear();
        outputController.clear();
    }

    /**
     * Points the action handler at this repository's path and sets the repository's configured
     * identity to null.
     */
    void resetRepository(@NotNull OpenRepository repository) {
        RepositoryLocation location = repository.getLocation();
        actionHandler.setRepositoryPath(location.getPath());
        context.getRepositoryConfig(location).getConfig().getIdentity().set(null);
    }

    /**
     * The panes and title are cleared only when selectModel(null) returns true.
     */
    private void closeCurrentRepository() {
        if (treeModelStore.selectModel((RepositoryTreeModel) null)) {
            clearAll();
            updateTitle((Path) null, (LogTarget) null, (Commit) null);
        }
    }

    /**
     * The descriptor must register with the model, or the assertion fails. The graph model is
     * reset before the task is built, and the task asks for a full refresh of the whole
     * repository.
     */
    @NotNull
    final OpenTask createOpenTask(@NotNull RepositoryTreeModel model, @NotNull RepositoryDescriptor descriptor, @Nullable Commit commit, @NotNull OpenParameters parameters, boolean select) {
        Assertions.notNull(model.register(descriptor));
        debugLogController.log(LOG_LOGGER, "Open " + descriptor.getPath());
        TreeStateFactory stateFactory = repository -> new RepositoryTreeState(repository, settingsCache);
        // A callback for a model that is no longer in the repository selection is logged and
        // ignored. Model changes run inside the selection's update batch with initializing set,
        // and both are undone in the finally block even when a failure returns early.
        OpenCallback callback = (openedModel, openedDescriptor, repository, selectionRequest, root, error) -> {
            UpdateBatch batch = repositorySelection.getUpdateBatch();
            if (!repositorySelection.getModels().contains(openedModel)) {
                debugLogController.log(LOG_LOGGER, "Cancelling initialization of obsolete tree model '" + openedModel.getRootId() + "'");
                return;
            }
            initializing = true;
            batch.begin();
            try {
                if (repository == null) {
                    // A failed open removes the descriptor from the model, but the model is still
                    // added to the store so that it can carry the failed root.
                    openedModel.remove(openedDescriptor);
                }
                if (!treeModelStore.getModels().contains(openedModel)) {
                    treeModelStore.addModel(openedModel);
                }
                if (repository == null) {
                    String kind;
                    String message;
                    if (openedDescriptor.getKind().isRoot()) {
                        kind = "Repository";
                        message = "Repository could not be opened.";
                    } else {
                        kind = "Submodule";
                        message = "Submodule could not be opened.";
                    }
                    String details = "Is the repository still valid?";
                    if (error != null) {
                        details = "Details: " + error.getMessage();
                        if (error.getDetails() != null) {
                            details = details + "\n\n" + error.getDetails();
                        }
                    }
                    if (openedDescriptor.getKind().isRoot()) {
                        // A failed root repository keeps its root, or one made from the
                        // descriptor's path using JGit's detected file system, and its model is
                        // selected. A failed submodule gets no root.
                        openedModel.setFailedRoot(root != null ? root : RepoRoot.ofPath(descriptor.getPath(), org.eclipse.jgit.util.FS.DETECTED));
                        treeModelStore.selectModel(openedModel);
                    } else {
                        openedModel.setFailedRoot((RepoRoot) null);
                    }
                    // A root reported as MISSING fails without a dialog.
                    if ((root != null ? root.getKind() : null) == RepoValidity.MISSING) {
                        return;
                    }
                    MessageDialogs.showError("sgLogOpenFailed" + kind, "Log", message, details, false, getUiContext());
                    return;
                }
                openedModel.setFailedRoot((RepoRoot) null);
                openedModel.setRepository(repository);
            } finally {
                batch.end();
                initializing = false;
            }
            RepositoryEntry selected = repositorySelection.getSelectedEntry();
            // Activation happens when nothing is selected, when the selected entry belongs to this
            // model, or when select was requested. For example, opening a second repository while
            // the first stays selected activates it only with select true.
            if (repositorySelection.getSelectedEntries().isEmpty() || selected != null && selected.getModel() == openedModel || select) {
                activateRepository(openedModel, commit, repository, selectionRequest);
            }
        };
        GraphModel graphModel = graphController.getGraphModel();
        graphModel.reset();
        RefreshRequest request = new RefreshRequest(Collections.singleton(new RefreshScope(LogTarget.REPOSITORY, ScopeKind.FULL)), false);
        return new OpenTask(model, descriptor, commit, parameters, processLauncher, clock, TaskPriority.HIGH, eventBus, stateFactory, ignoreFilter, context.getRepositoryLock(descriptor.getLocation()), settingsCache, submoduleHelper.getConfigSupport(),
                graphModel, debugLogController, exitHandler, refreshScheduler.getHooks(), request, callback, commandFilter);
    }

    /**
     * Model, root path, store selection and selection entry change together inside one update
     * batch. Then the title, scroll, refresher, identity, selection, working tree and preferences
     * follow. The refresh comes last: a repository not yet initialized gets a full ALL refresh,
     * and any other uses its stored refresh request.
     */
    private void activateRepository(@NotNull RepositoryTreeModel model, @Nullable Commit commit, @NotNull OpenRepository repository, @Nullable CommitSelectionRequest selectionRequest) {
        RepositoryDescriptor descriptor = repository.getDescriptor();
        NodeCache nodeCache = repository.getNodeCache();
        RepositoryInfo info = nodeCache.getRepository();
        RepositoryState state = repository.getState();
        repositorySelection.getUpdateBatch().begin();
        try {
            model.setRepository(repository);
            graphController.getCommitTable().setRootPath(nodeCache.getRepository().getRoot().getPath());
            treeModelStore.selectModel(model);
            RepositoryEntry entry = repositorySelection.findEntry(repository);
            if (entry != null) {
                repositorySelection.selectEntry(entry);
            }
        } finally {
            repositorySelection.getUpdateBatch().end();
        }
        RepositoryLocation location = descriptor.getLocation();
        // The title names the commit only when one is given and it differs from HEAD.
        updateTitle(location.getPath(), nodeCache.getLogTarget(), commit != null && !commit.equals(info.getHead()) ? commit : null);
        graphController.resetScroll();
        commitRefresher.setRepository(nodeCache, state);
        RepositoryConfig config = context.getRepositoryConfig(location);
        detailsController.setIdentity(config.getConfig().getIdentity());
        graphController.restoreSelection();
        detailsController.refreshWorkingTree();
        // The keep-position flag is consumed here and its result dropped, so the store listener
        // will not apply a flag left over from before this activation.
        settingsCache.consumeKeepPosition();
        preferencesListener.update();
        Pair refreshRequest = repository.getRefreshRequest();
        Set scopes = !repository.getStatus().isInitialized() ? Collections.singleton(RefreshScope.ALL) : (Set) refreshRequest.getSecond();
        scheduleRefresh(repository, !repository.getStatus().isInitialized() || ((Boolean) refreshRequest.getFirst()).booleanValue(), scopes, RefreshMode.DEFAULT);
        if (selectionRequest != null) {
            // The selection request goes to the navigator on a later UI turn, after the refresh
            // above has been queued.
            UiThread.asyncExec(() -> graphController.getNavigator().select(selectionRequest), this);
        }
    }

    private CommitViewer createViewer(@NotNull ViewerTarget target) {
        return CommitViewers.create(target, this, context.getCommitDetailsFactory(), selectionController);
    }

    /**
     * Binds branch actions to the selected commits: checkout as the primary action, with OPEN, and
     * select as the secondary one, with SELECT, both read through selectionController when
     * invoked.
     */
    private void setupBranchesActions() {
        ActionContext actionContext = actions.getActionContext();
        branchesController.setActions(actions.createBranchActions(selectionController, this), actionContext);
        CommitSupplier commitSupplier = () -> selectionController.getSelectedCommits();
        branchesController.bindPrimaryAction(LogActionIds.BRANCHES_CHECKOUT, LogActionIds.OPEN, actionContext, commitSupplier);
        branchesController.bindSecondaryAction(LogActionIds.BRANCHES_SELECT, LogActionIds.SELECT, actionContext, commitSupplier);
        branchesController.setContextMenu(actions.createBranchMenu(actionContext));
    }

    /**
     * A full refresh queues a BackgroundRefreshTask. A partial one with scopes finishes at once
     * with the current refresh token. A partial one without scopes does nothing.
     */
    private void scheduleRefresh(@NotNull OpenRepository repository, boolean full, @NotNull Collection scopes, @NotNull RefreshMode mode) {
        if (full) {
            debugLogController.log(LOG_LOGGER, "Refresh " + repository.getLocation().getPath() + " (" + mode + ")");
            taskQueue.schedule(new BackgroundRefreshTask(this, repository.getLocation().getPath(), commandFilter, repository, scopes, mode));
        } else if (scopes.size() > 0) {
            repository.finishRefresh(scopes, repository.getRefreshToken());
        }
    }

    /**
     * Loads the repository's log again: the graph loads the shown repository's loaded log again
     * and applies it; else the log is built anew, and shown afterwards when the graph shows it.
     */
    private void refreshLog(@NotNull OpenRepository repository, @NotNull Collection scopes, @NotNull RefreshMode mode, boolean shown, @NotNull OperationContext taskContext,
            @NotNull ProgressMonitor monitor) throws GitException {
        // The shown repository, when logGraph has a cache, reloads through logGraph, and RESET
        // maps to UpdateMode2.RESET. Otherwise the log is built anew. It is limited to logFile and
        // its start revision only when logFile belongs to this repository. For example, a logFile
        // in another repository gives a whole-repository log from RepoPath.ROOT with no start
        // commit.
        if (shown && logGraph.getLogGraphCache() != null) {
            logGraph.refreshWith(mode == RefreshMode.RESET ? UpdateMode2.RESET : UpdateMode2.DEFAULT, false, Collections.emptySet());
            return;
        }
        GraphModel graphModel = graphController.getGraphModel();
        ScanOptions options = graphModel.getSettings().getRefreshOptions();
        boolean ofFile = logFile != null && logFile.getRepoItem().getPath().equals(repository.getLocation().getPath());
        ResolvedRevision start = ofFile ? logRevision.getRevision() : null;
        Refresher.refresh(repository.getNodeCache(), repository.getState(), Collections.emptySet(), mode, new RefreshRequest(scopes, false), graphModel.getFilter(), processLauncher,
                Filters.none(), options, new RefreshProgressListener(this), graphModel, taskContext, monitor, ofFile ? logFile.getPath() : RepoPath.ROOT, start != null ? start.getCommitId() : null);
        if (shown) {
            UiThread.asyncExec(logGraph::refresh, this);
        }
    }

    /**
     * A repository the graph does not show is refreshed without touching the graph. The shown one
     * refreshes the graph and its log inside the graph model's progress scope. Either way the
     * token read before refreshing is passed to completeRefresh, and the selected repository then
     * updates branches, details and reviews.
     */
    final void refreshInBackground(@NotNull OpenRepository repository, @NotNull Collection scopes, @NotNull RefreshMode mode, @Nullable SelectionState selection, @NotNull OperationContext taskContext,
            @NotNull ProgressMonitor monitor) throws GitException {
        GraphModel graphModel = graphController.getGraphModel();
        NodeCache displayedCache = graphModel.getNodeCache();
        NodeCache repositoryCache = repository.getNodeCache();
        if (displayedCache != repositoryCache) {
            // the repository is not shown in the graph, so refresh it without touching the graph
            // The token is read before the refresh runs and passed to completeRefresh afterwards.
            RefreshToken token = repository.getRefreshToken();
            refreshLog(repository, scopes, mode, repository == treeModelStore.getSelectedModel(), taskContext, monitor);
            repository.completeRefresh(scopes, token, monitor);
        } else {
            try (ProgressScope scope = graphController.getGraphModel().beginRefresh(repositoryCache.getLocation(), taskContext)) {
                RefreshToken token = repository.getRefreshToken();
                graphController.refresh(mode, selection, new RefreshRequest(scopes, false), scope);
                refreshLog(repository, scopes, mode, true, taskContext, monitor);
                scope.setText(SCANNING_TEXT);
                repository.completeRefresh(scopes, token, monitor);
            }
        }
        if (repository == treeModelStore.getSelectedModel()) {
            RepoRoot root = repository.getNodeCache().getRepository().getRoot();
            branchesController.showRepository(root);
            // Kept between runs: whether the working tree has changes, the branch, whether bare.
            WorkingTreeStatus status = treeModelStore.getWorkingTreeStatus();
            RefName branch = root.getHeadRef();
            // Local modifications are reported when changed plus staged files exceed zero, for
            // example 0 changed and 1 staged. The branch is the head ref's short name, or an empty
            // string when there is no head ref. The repository counts as bare when the root has no
            // work tree.
            context.getRepositoryDetails().setLocalModifications(root.getPath(), status != null && status.getChangedCount() + status.getStagedCount() > 0,
                    branch != null ? branch.getShortName() : "", !root.hasWorkTree());
            loadReviews(repository);
        }
    }

    /**
     * Reads the pull requests and comments kept in the repository's review database for its loaded
     * log; the graph shows them once read.
     */
    private void loadReviews(@NotNull OpenRepository repository) {
        LogGraphCache loaded = repository.getNodeCache().getLogGraph();
        if (loaded == null) {
            return;
        }
        Path root = loaded.getLog().getRoot().getPath();
        RepositoryHandleFactory handles = new RepositoryHandleFactory(root);
        RepoConfig config = handles.createHandle(root);
        try {
            treeController.loadPullRequests(loaded.getLog(), config, false, true);
        } finally {
            handles.releaseHandle(config);
        }
        reviewLayout = null;
        UiThread.asyncExec(() -> {
            GraphTableControl control = graphPane.getControl();
            if (control != null && !control.getCanvas().isDisposed()) {
                control.getCanvas().redraw();
            }
        }, this);
    }

    /**
     * The labels the review handler puts on the commit in the shown log: the stored pull requests
     * the commit is a version of, as far as the laid-out log shows them.
     */
    @NotNull
    private List<RefEntry> reviewRefsOf(@NotNull CommitId commitId) {
        LogGraphCache shown = treeModelStore.getSelectedLogGraph();
        if (shown == null) {
            return new ArrayList<>();
        }
        CommitGraphLayout layout = shown.getGraph();
        if (layout != reviewLayout) {
            reviewLayout = layout;
            treeController.applyCommentChange(layout, true);
            Map<CommitId, List<RefEntry>> refs = new HashMap<>();
            treeController.contributeToRender(shown.getLog(), new ChangeListener2() {
                @Override
                public void addSource(@NotNull PullRequestSource source) {
                }

                @Override
                public void addRef(@NotNull Object label, @NotNull CommitId commit, @NotNull PullRequestSource source, boolean active, @Nullable Object annotation) {
                    // Every label becomes a RefEntry for its commit. Several pull requests on one
                    // commit add several entries to that commit's list.
                    refs.computeIfAbsent(commit, id -> new ArrayList<>()).add(new RefEntry(RefName.of(label.toString()), commit, false, true, true, null, null, null, null));
                }
            });
            reviewRefs = refs;
        }
        return reviewRefs.getOrDefault(commitId, List.of());
    }

    /**
     * Because && binds tighter than ||, this reads: the selected repository, or (the submodule
     * setting and a selection sharing root id and matching kind), or the models setting. For
     * example, with both settings false, only the selected repository refreshes at once.
     */
    final boolean shouldRefresh(@NotNull OpenRepository repository) {
        OpenRepository selected = treeModelStore.getSelectedModel();
        RepositoryDescriptor selectedDescriptor = selected != null ? selected.getDescriptor() : null;
        RepositoryDescriptor descriptor = repository.getDescriptor();
        return repository == selected || refreshSubmodulesProp.getValue() && selectedDescriptor != null && selectedDescriptor.getRootId().equals(descriptor.getRootId()) && selectedDescriptor.getKind().matches(descriptor.getKind()) || refreshModelsProp.getValue();
    }

    private Pane createRepositoriesPane(PaneRegistry registry) {
        return new RepositoriesPane(this, "repositories", "Repositories", registry);
    }

    /**
     * Exactly one node shows that commit, and exactly two show a range. An empty set, three or
     * more nodes, or a range that cannot be shown clears the details instead.
     */
    private void onCommitsSelected(Set nodes) {
        Iterator iterator = nodes.iterator();
        if (iterator.hasNext()) {
            LogNode first = (LogNode) iterator.next();
            if (!iterator.hasNext()) {
                if (showSingleCommit(first)) {
                    return;
                }
            } else {
                LogNode second = (LogNode) iterator.next();
                if (!iterator.hasNext() && showCommitRange(first, second)) {
                    return;
                }
            }
        }
        clearCommitDetails();
    }

    /**
     * Always returns true, so a single selected node never reaches clearCommitDetails.
     */
    private boolean showSingleCommit(LogNode node) {
        CommitSelection selection = createCommitSelection(node);
        CommitRef ref = selection.getRef();
        nodeSelectionHandler.show(node, ref, false);
        detailsController.showSelection(selection, Collections.emptyList());
        return true;
    }

    /**
     * Returns false without a node cache, so the caller clears the details. The working tree on
     * either side becomes the ref, with the other side as base if it is a CommitRevision.
     * Otherwise the descendant by isAncestor becomes the ref, and when neither is an ancestor the
     * second node is the ref and the first the base.
     */
    private boolean showCommitRange(LogNode first, LogNode second) {
        if (treeModelStore.getNodeCache() == null) {
            return false;
        }
        if (first == second) {
            return showSingleCommit(first);
        }
        nodeSelectionHandler.show(null, null, false);
        CommitRef firstRef = createCommitSelection(first).getRef();
        CommitRef secondRef = createCommitSelection(second).getRef();
        CommitRef ref;
        CommitRevision base;
        if (firstRef == CommitRef.WORKING_TREE) {
            ref = firstRef;
            base = secondRef instanceof CommitRevision ? (CommitRevision) secondRef : null;
        } else if (secondRef == CommitRef.WORKING_TREE) {
            ref = secondRef;
            base = firstRef instanceof CommitRevision ? (CommitRevision) firstRef : null;
        } else if (LogNode.isAncestor(first, second)) {
            ref = firstRef;
            base = (CommitRevision) secondRef;
        } else if (LogNode.isAncestor(second, first)) {
            ref = secondRef;
            base = (CommitRevision) firstRef;
        } else {
            ref = secondRef;
            base = (CommitRevision) firstRef;
        }
        CommitSelection selection = new CommitSelection(ref, base);
        detailsController.showSelection(selection, Collections.emptyList());
        return true;
    }

    private void clearCommitDetails() {
        nodeSelectionHandler.show(null, null, false);
        detailsController.clearSelection();
    }

    private void updateTitle(@Nullable Path path, @Nullable LogTarget target, @Nullable Commit commit) {
        StringBuilder builder = new StringBuilder();
        if (path != null && target != null) {
            if (target.isRepository() && commit == null) {
                builder.append(getRepositoryDisplayName(path, true));
                builder.append(" - ");
                builder.append(ProductInfo.getName());
                builder.append(" ");
                builder.append(AppEnv.getInstance().getVersionName());
                LicenseTitles.append(context.getLicenseManager(), context.getRegistration(), builder);
            } else {
                builder.append(getRepositoryDisplayName(path, false));
                builder.append(" - Log for ");
                builder.append(target.getDisplayName());
                if (commit != null) {
                    builder.append("@");
                    builder.append(CommitNames.getShortName(commit.getId()));
                }
            }
        } else {
            builder.append(ProductInfo.getName());
            builder.append(" ");
            builder.append(AppEnv.getInstance().getVersionName());
            LicenseTitles.append(context.getLicenseManager(), context.getRegistration(), builder);
        }
        setTitle(builder.toString());
    }

    @NotNull
    private String getRepositoryDisplayName(Path path, boolean withPath) {
        String formattedPath = PathFormatter.getInstance().format(IoUtil.normalize(path));
        Set openPaths = context.getRepositoryManager().getOpenRoots();
        Repository2 repository = context.getRepositoryManager().find(path);
        if (repository != null) {
            String name = repository.getName();
            return withPath ? name + " - [" + formattedPath + "]" : name;
        }
        String name = IoUtil.getName(path);
        // another open repository has the same folder name, so show the path instead
        for (Path other : (Set<Path>) openPaths) {
            if (other.equals(path) || !Objects.equals(name, IoUtil.getName(other))) {
                continue;
            }
            String nonNullPath = (String) Assertions.notNull((Object) formattedPath);
            return withPath ? "[" + nonNullPath + "]" : nonNullPath;
        }
        return withPath ? name + " - [" + formattedPath + "]" : name;
    }

    /**
     * The reload action is updated before the tool bar is filled from the registry.
     */
    private void updateToolBar() {
        reloadAction.update();
        actions.getToolBarBuilder().fill(toolBar, actions.getRegistry());
    }

    /**
     * Adds the repository's path with its remote URL, or null without hosting info. Working trees
     * are added only for initialized statuses, first this repository's and then its root
     * repository's. When the model's root descriptor has no open repository, that second step is
     * skipped.
     */
    private void addToRecentRepositories(@NotNull OpenRepository repository) {
        RecentRepositories recentRepositories = context.getRecentRepositories();
        HostingInfo hostingInfo = repository.getNodeCache().getRepository().getHostingInfo();
        RepositoryTreeModel model = repository.getModel();
        RecentRepositoryUpdater.addRepository(repository.getDescriptor().getPath(), hostingInfo != null ? hostingInfo.getRemoteUrl() : null, recentRepositories);
        RepositoryStatus status = repository.getStatus();
        WorkingTreeInfo workingTree = status.getWorkingTree();
        if (workingTree != null && status.isInitialized()) {
            RecentRepositoryUpdater.addWorkingTree(workingTree, recentRepositories);
        }
        OpenRepository rootRepository = model.findRepository(model.getRootDescriptor());
        if (rootRepository == null) {
            return;
        }
        RepositoryStatus rootStatus = rootRepository.getStatus();
        WorkingTreeInfo rootWorkingTree = rootStatus.getWorkingTree();
        if (rootStatus.isInitialized() && rootWorkingTree != null) {
            RecentRepositoryUpdater.addWorkingTree(rootWorkingTree, recentRepositories);
        }
    }

    /**
     * The current task is checked first, then the queued ones. For example, a running
     * BackgroundRefreshTask with one queued open task gives true, and an empty queue gives false.
     */
    private static boolean hasForegroundTasks(@NotNull TaskQueue queue) {
        List<Runnable> tasks = new ArrayList<>();
        Runnable currentTask = queue.getCurrentTask();
        if (currentTask != null) {
            tasks.add(currentTask);
        }
        tasks.addAll(queue.getQueuedTasks());
        for (Runnable task : tasks) {
            if (!(task instanceof BackgroundRefreshTask)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A node with working-tree state always becomes the working tree selection. Any other node
     * must carry a commit, or the assertion fails. Both come without a base.
     */
    @NotNull
    private static CommitSelection createCommitSelection(@NotNull LogNode node) {
        if (node.getWorkingTreeState() != null) {
            return new CommitSelection(CommitRef.WORKING_TREE, null);
        }
        CommitRef ref = CommitRef.of((Commit) Assertions.notNull(node.getCommit()));
        return new CommitSelection(ref, null);
    }

    @Override
    @Nullable
    public RepositoryLocation getRoot() {
        return getCurrentRoot();
    }

    static String getScanningText() {
        return SCANNING_TEXT;
    }

    /** Review jobs run through the window's git engine, with its git sessions and prompts. */
    @NotNull
    @Override
    public JobRunner getJobRunner() {
        // Every call builds a new runner over the window's tree model factory, git engine and
        // output controller.
        return new JobRunner(treeModelFactory, gitEngine, treeModelFactory, outputController);
    }

    /**
     * The repositories of the log window as Add Repository adds to them, in its task queue.
     */
    @NotNull
    public RepositoriesView getRepositoriesView() {
        // A new view on each call, sharing the window's task queue. addRepository hands the add to
        // ApplicationThread.invokeLater, so it returns before the repository is added.
        return new RepositoriesView() {
            @NotNull
            @Override
            public TaskGroup getTaskQueue() {
                return taskQueue;
            }

            @Override
            public void addRepository(@NotNull Repository2 repository) {
                ApplicationThread.invokeLater(() -> addRepositories(java.util.Set.of(repository), true, false));
            }
        };
    }
}

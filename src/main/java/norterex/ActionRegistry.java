/*
 * Builds the repository window's full set of actions. The constructor takes shared collaborators
 * from the service locator and the environment: the ref store, working tree, task group,
 * preferences and log entry. It makes one ActionContext2 for this registry and then binds actions
 * under ConfigKeys and LayoutKeys. Most bindings wrap a selection handler in a HandlerAction over
 * the shared selection model through addHandler. Some keys also get an alternative or a context
 * variant, and extra actions go to the hidden, command and default lists. Several actions are
 * built first and handed to others (fetch into pull, push-to into push, remove and discard into
 * delete), so those must exist before their users.
 */
package norterex;

import com.miratra.norterex.AppEnvironment;
import com.miratra.norterex.RepositoryModel;
import com.miratra.norterex.UiConfig;

import org.jetbrains.annotations.NotNull;

/**
 * The repository window's registry. Everything is bound in the constructor. Afterwards,
 * createController exposes the actions to a band, and resetGuard signals the rebase handler.
 */
public final class ActionRegistry extends BaseActionRegistry {

    /**
     * Change notifier handed to the rebase handler at construction and fired only by resetGuard.
     */
    private final ChangeNotifier guard;

    /** The window's job runner, which its action context hands to the actions. */
    final JobRunner jobRunner;

    /**
     * Registers the base actions for the given scope. Then, only in debug builds, it binds
     * DEBUG_SESSION, built on the locator's session, and DEBUG_TOOLS into the same action set. The
     * constructor calls it with the scope of the caller's context, not the REPOSITORY scope of the
     * context made here.
     */
    public static void registerActions(ActionBindings bindings, ActionSet actionSet, ServiceLocator userr, ActionScope scope, UiContext arg) {
        BaseActionRegistry.registerBaseActions(bindings, actionSet, userr.getServices(), scope, arg);
        // In release builds the method stops here, so only the base actions are bound.
        if (!BuildFlags.isDebugEnabled()) {
            return;
        }
        bindings.bind(ConfigKeys.DEBUG_SESSION, new DebugSessionAction(userr.getSession()), actionSet);
        bindings.bind(ConfigKeys.DEBUG_TOOLS, new DebugToolsAction(), actionSet);
    }

    /**
     * Creates a controller for the given band from this registry's actions and the window state.
     */
    public @NotNull ActionController createController(Band band, WindowState state) {
        return new ActionController(getActions(), band, state);
    }

    /**
     * Returns the runner handed to the constructor. ActionContext2's short constructor reads it
     * from here, which is why the field is set before that context is made.
     */
    @Override
    public @NotNull JobRunner getJobRunner() {
        return jobRunner;
    }

    /**
     * Fires the guard with a null payload. The rebase handler received this notifier at
     * construction, so this is how the window signals it.
     */
    public void resetGuard() {
        this.guard.fire(null);
    }

    /**
     * The caller's context is the one most handlers get as their context argument. context2, built
     * below on this registry, is a second context whose getAction resolves keys through this
     * registry. Many actions take both. The shared selectionModel is the one every HandlerAction
     * made here wraps.
     */
    public ActionRegistry(ActionContext context, WindowState state, final @NotNull ItemSelectionModel selectionModel, final @NotNull ActionSet actionSet, ServiceLocator userr, RunnerPopupPanelFactory runnerPopupPanelFactory, RepositorySink repositorySink, AuthenticationDialogFactory authenticationDialogFactory, OptionsProvider options, KnownRepositories knownRepositories, TextMergerService textMergerService, AppEnvironment env, StashStore stashes, final @NotNull RepositoryViewState repositoryViewState, final @NotNull PopupPanelRegistry popupPanelRegistry, UiConfig uiConfig, final @NotNull LoggingInit openAction, final @NotNull RepositoryCommandRunner repositoryCommandRunner, final @NotNull EventSink eventSink, final @NotNull RepositoryState repoState, final @NotNull LogPopupPanelFactory logPopupPanelFactory, final @NotNull JobRunner jobRunner, final @NotNull QcBridge qcBridge, final @NotNull NodeSelector nodeSelector, final @NotNull BandManager bandManager, StagingManager stagingManager) {
        // The base registry is given the action set before any action is registered.
        super(actionSet);
        // Created before the rebase handler that receives it is built further down.
        this.guard = new ChangeNotifier();
        // Must be assigned before context2 is built. That context's constructor calls getJobRunner
        // on this registry and would get null if the order were swapped.
        this.jobRunner = jobRunner;
        // These collaborators are looked up once and shared by most of the actions below.
        RepositoryModel model = userr.getModel();
        final RefStore refStore = model.getRefStore();
        WorkingTree workingTree = refStore.getWorkingTree();
        TaskGroup taskGroup = workingTree.getTaskGroup();
        PreferenceStore preferences = env.getPreferenceStore();
        RepositoryRef repositoryRef = refStore.getRepositoryRef();
        // The log entry is shared by commit, stage, unstage, remove, move-related and squash
        // actions; repoState has none while the window's log read no commit (a new window).
        LogEntry logEntry = repoState.getLogEntry();
        // The locator's tree model, passed to context2 and to the merge, fetch, pull, push and
        // blame handlers.
        TreeModel treemodel = userr.getTreeModel();
        // Built with this registry as its action source, this window's state and REPOSITORY scope.
        // Actions that receive it can look up sibling actions by key.
        final ActionContext2 context2 = new ActionContext2(this, treemodel, state, userr, repositoryViewState);
        MainMenuFactory mainMenuFactory = userr.getMenus().getMainMenuFactory();
        // The commit selection from the main menu factory. It is shared by the note,
        // discard-commit, stash-save, LFS track and LFS lock handlers.
        CommitSelection commitSelection = mainMenuFactory.getCommitSelection();
        // Created early because the push handler needs it. It ends up either registered under
        // PUSH_TO_GERRIT or hidden, and in both cases it is added to the default actions at the
        // end.
        HandlerAction gerritPushAction = new HandlerAction(new GerritPushHandler(env, context), selectionModel);
        // Maps a file path to its known repository and selects it. It is used by the show-file,
        // open-external and reveal-external handlers.
        PathSelector pathSelector = new PathSelector(repositorySink, knownRepositories);
        UiContext uiContext = state.getUiContext();
        // Repository, shared and debug bindings are made before this constructor's own bindings.
        registerRepositoryActions(selectionModel, uiContext, knownRepositories, runnerPopupPanelFactory, state, textMergerService, userr.getServices(), openAction, logPopupPanelFactory, nodeSelector, commitSelection, bandManager);
        registerSharedActions(bindings, actionSet, userr.getServices(), uiContext);
        // Passes the caller context's scope, so the debug bindings follow that scope rather than
        // context2's REPOSITORY scope.
        registerActions(bindings, actionSet, userr, context.getScope(), uiContext);
        // The Debug menu's items, bound like DEBUG_SESSION and DEBUG_TOOLS only in debug builds.
        if (BuildFlags.isDebugEnabled()) {
            DebugMenuActions.register(bindings, actionSet, selectionModel, context);
        }
        // A single notes store shared by the commit, stage, unstage, resolve, remove, squash,
        // rename and merge actions.
        NotesStore statusTracker = userr.getStatusTracker();
        addHandler(ConfigKeys.ADD_NOTE, new AddNoteHandler(context2, statusTracker, commitSelection, context), selectionModel);
        register(ConfigKeys.OPEN_FILE, new OpenFileAction(selectionModel, context, env, context2));
        register(ConfigKeys.SHOW_IN_FILE_MANAGER, new ShowInFileManagerAction(selectionModel, context, taskGroup));
        register(ConfigKeys.COMMIT, new CommitMenuAction(selectionModel, logEntry, context, env, context2));
        register(ConfigKeys.STAGE, new StageMenuAction(selectionModel, env, logEntry, context2, statusTracker, context, taskGroup));
        addHandler(ConfigKeys.REFRESH, new RefreshHandler(eventSink, context), selectionModel);
        // One merge controller serves the RESOLVE_CONFLICTS menu action, its alternative and its
        // context action.
        MergeController mergeController = new MergeController(state.getMergeModel(), context2, statusTracker, context);
        register(ConfigKeys.RESOLVE_CONFLICTS, new ResolveConflictsAction(mergeController, selectionModel, env, logEntry, context2, statusTracker, context, taskGroup));
        RepositoryBrowserHandler repositoryBrowser = new RepositoryBrowserHandler(state.getFrame(), context, userr.getModel().getHostingSettings());
        // The same resolver instance backs the RESOLVE handler and is registered directly as the
        // RESOLVE_TOOL handler.
        Resolver resolver = new Resolver(env, stashes, context, statusTracker, context2, jobRunner);
        // The returned actions for resolve, discard, discard-commit and remove are kept because
        // the combined DELETE handler is built from them. All four must be registered first.
        LoggingInit resolveAction = addHandler(ConfigKeys.RESOLVE, new ResolveHandler(context2, resolver, statusTracker, context), selectionModel);
        LoggingInit discardAction = addHandler(ConfigKeys.DISCARD, DiscardHandlers.forWorkingTree(context2, context), selectionModel);
        LoggingInit discardCommitAction = addHandler(ConfigKeys.DISCARD_COMMIT, DiscardHandlers.forCommit(commitSelection, context2, context), selectionModel);
        // Remove is built from the caller's context, the shared log entry, context2, the notes
        // store and the ref store.
        LoggingInit removeAction = addHandler(ConfigKeys.REMOVE, RemoveHandlers.create(context, logEntry, context2, statusTracker, refStore), selectionModel);
        // DELETE combines the plain remove with the three actions kept above.
        addHandler(ConfigKeys.DELETE, RemoveHandlers.createCombined(context, logEntry, context2, statusTracker, refStore, removeAction, resolveAction, discardAction, discardCommitAction), selectionModel);
        // Move needs the working tree and repository state and runs through the command runner.
        register(ConfigKeys.MOVE, new MoveAction(selectionModel, context2, context, workingTree, repoState, repositoryCommandRunner));
        register(ConfigKeys.RENAME, new RenameAction(selectionModel, context2, statusTracker, context, repositoryCommandRunner));
        register(ConfigKeys.RENAME_BRANCH, new RenameBranchAction(selectionModel, context));
        register(ConfigKeys.STOP_TRACKING, new StopTrackingAction(selectionModel, context));
        register(ConfigKeys.UNSTAGE, new UnstageMenuAction(selectionModel, env, logEntry, context2, statusTracker, context, taskGroup));
        register(ConfigKeys.IGNORE, new IgnoreAction(selectionModel, context));
        // The options provider supplies the preferences action itself.
        register(ConfigKeys.PREFERENCES, options.createAction());
        register(ConfigKeys.COPY_PATH, CopyActions.copyPath(selectionModel, context));
        register(ConfigKeys.COPY_NAME, CopyActions.copyName(selectionModel, context));
        // The toolbar customizer gets the actions registered so far, the menu factory's toolbar
        // actions and layout, and the model's toolbar id and icons.
        register(ConfigKeys.CUSTOMIZE_TOOLBAR, new ToolbarCustomizeAction("project", model.getToolbarSettings().getId(), "settings.toolbar.git", uiConfig, getActions(), mainMenuFactory.getToolbarActions(), mainMenuFactory.getToolbarLayout(), taskGroup, model.getToolbarIcons(), uiContext));
        register(ConfigKeys.MANAGE_REPOSITORIES, knownRepositories.createManageAction());
        register(ConfigKeys.OPEN_REPOSITORY, new OpenRepositoryAction(selectionModel, knownRepositories));
        register(ConfigKeys.CLONE, new CloneAction(selectionModel, knownRepositories));
        register(ConfigKeys.INIT, new InitAction(selectionModel, knownRepositories));
        // The submodule updater and remover are shared by the full submodule actions and their
        // quick alternatives further down.
        SubmoduleUpdater cmd = new SubmoduleUpdater(repoState, env, context, taskGroup);
        SubmoduleRemover cmd2 = new SubmoduleRemover(env, env, context);
        // The nine submodule actions are held in variables so the submodule menu can be built from
        // all of them after each is registered under its own key.
        HandlerAction tracker = new HandlerAction(new SubmoduleAddHandler(context, env, taskGroup), selectionModel);
        HandlerAction tracker2 = new HandlerAction(new SubmoduleUpdateHandler(context, env, cmd), selectionModel);
        HandlerAction tracker3 = new HandlerAction(new SubmoduleSyncHandler(context, env, taskGroup), selectionModel);
        HandlerAction tracker4 = new HandlerAction(new SubmoduleInitHandler(repoState, context, env, taskGroup), selectionModel);
        HandlerAction tracker5 = new HandlerAction(new SubmoduleResetHandler(context, env, taskGroup), selectionModel);
        HandlerAction tracker6 = new HandlerAction(new SubmoduleRemoveHandler(cmd2, context), selectionModel);
        HandlerAction tracker7 = new HandlerAction(new SubmoduleUnregisterHandler(repoState, context, env, taskGroup), selectionModel);
        HandlerAction tracker8 = new HandlerAction(new SubmoduleCheckoutHandler(context, env, taskGroup), selectionModel);
        HandlerAction tracker9 = new HandlerAction(new SubmoduleOpenHandler(context, env, taskGroup), selectionModel);
        register(ConfigKeys.SUBMODULE_ADD, tracker);
        register(ConfigKeys.SUBMODULE_UPDATE, tracker2);
        register(ConfigKeys.SUBMODULE_SYNC, tracker3);
        register(ConfigKeys.SUBMODULE_INIT, tracker4);
        register(ConfigKeys.SUBMODULE_RESET, tracker5);
        register(ConfigKeys.SUBMODULE_REMOVE, tracker6);
        register(ConfigKeys.SUBMODULE_UNREGISTER, tracker7);
        register(ConfigKeys.SUBMODULE_CHECKOUT, tracker8);
        register(ConfigKeys.SUBMODULE_OPEN, tracker9);
        // The submodule menu receives the same nine action instances registered above.
        register(ConfigKeys.SUBMODULE_MENU, new SubmoduleMenuAction(selectionModel, tracker, tracker2, tracker3, tracker4, tracker5, tracker6, tracker7, tracker8, tracker9));
        // The merge handler reads the remote config and works on the tree model and working tree.
        addHandler(ConfigKeys.MERGE, new MergeHandler(context, userr.getModel().getRemoteConfig(), treemodel, workingTree), selectionModel);
        addHandler(ConfigKeys.MERGE_ABORT, new MergeAbortHandler(context), selectionModel);
        addHandler(ConfigKeys.MERGE_CONTINUE, new MergeContinueHandler(context, model.getHostingSettings()), selectionModel);
        addHandler(ConfigKeys.MERGE_SKIP, new MergeSkipHandler(context), selectionModel);
        addHandler(ConfigKeys.MERGE_STATUS, new MergeStatusHandler(context, eventSink), selectionModel);
        MessageQueue messageQueue = userr.getMessageQueue();
        // Fetch and fetch-tags are built before pull because the pull handler takes both actions
        // as arguments.
        HandlerAction tracker10 = new HandlerAction(new FetchHandler(env, context, context2, repositoryViewState, model.getRemoteConfig(), treemodel, env, model.getCredentials(), env.getNetworkSettings(), workingTree, messageQueue), selectionModel);
        HandlerAction tracker11 = new HandlerAction(new FetchTagsHandler(context, taskGroup), selectionModel);
        register(ConfigKeys.FETCH, tracker10);
        register(ConfigKeys.FETCH_TAGS, tracker11);
        // Pull gets the fetch actions plus the same remote, credential, network, tree and
        // message-queue inputs as fetch.
        addHandler(ConfigKeys.PULL, new PullHandler(tracker10, tracker11, env, context, context2, repositoryViewState, model.getRemoteConfig(), treemodel, env, model.getCredentials(), env.getNetworkSettings(), workingTree, messageQueue), selectionModel);
        // Push-to is built before push because the push handler delegates to it and to the Gerrit
        // push action.
        HandlerAction tracker12 = new HandlerAction(new PushToHandler(env, context, model.getRemoteConfig(), treemodel, workingTree), selectionModel);
        addHandler(ConfigKeys.PUSH, new PushHandler(tracker12, gerritPushAction, env, userr.getEventLog(), context, treemodel, workingTree), selectionModel);
        register(ConfigKeys.PUSH_TO, tracker12);
        // the Gerrit push action is only bound to the menu when enabled; otherwise it is kept unlisted
        if (MainMenuFactory.showPushToGerritInMenu) {
            register(ConfigKeys.PUSH_TO_GERRIT, gerritPushAction);
        } else {
            // Kept out of the menu, but still held by the registry through the hidden list.
            hiddenActions.add(gerritPushAction);
        }
        // The credentials action gets the dialog factory, the repository data and the ref store.
        register(ConfigKeys.CREDENTIALS, new CredentialsAction(authenticationDialogFactory, selectionModel, context, userr.getRepositoryData(), userr, treemodel, refStore));
        addHandler(ConfigKeys.REBASE_ABORT, new RebaseAbortHandler(context), selectionModel);
        // Rebase is the only action here given the guard notifier that resetGuard fires.
        addHandler(ConfigKeys.REBASE, new RebaseHandler(env, context, context2, env, model.getCredentials(), userr, refStore, userr.getRebaseSupport(), this.guard, messageQueue), selectionModel);
        addHandler(ConfigKeys.NEW_BRANCH, new NewBranchHandler(context), selectionModel);
        addHandler(ConfigKeys.CHECKOUT_BRANCH, new CheckoutBranchHandler(context), selectionModel);
        addHandler(ConfigKeys.DELETE_BRANCH, new DeleteBranchHandler(context), selectionModel);
        // The same handler class serves both tag kinds; the flag is false for ADD_TAG and true for
        // ADD_ANNOTATED_TAG.
        addHandler(ConfigKeys.ADD_TAG, new AddTagHandler(context, false), selectionModel);
        addHandler(ConfigKeys.ADD_ANNOTATED_TAG, new AddTagHandler(context, true), selectionModel);
        addHandler(ConfigKeys.COMPARE, new CompareHandler(context), selectionModel);
        addHandler(ConfigKeys.LOG, new LogHandler(refStore, context), selectionModel);
        // Registers the resolver built above directly, so RESOLVE_TOOL and RESOLVE share its
        // state.
        addHandler(ConfigKeys.RESOLVE_TOOL, resolver, selectionModel);
        addHandler(ConfigKeys.BLAME, new BlameHandler(context, treemodel), selectionModel);
        addHandler(ConfigKeys.STASH_SAVE, new StashSaveHandler(taskGroup, stashes, commitSelection, context, context2, statusTracker, repositoryViewState, env.getDialogs()), selectionModel);
        addHandler(ConfigKeys.STASH_APPLY, new StashApplyHandler(uiContext, context), selectionModel);
        addHandler(ConfigKeys.CHERRY_PICK, new CherryPickHandler(refStore, context), selectionModel);
        addHandler(ConfigKeys.SHOW_FILE, new ShowFileHandler(userr.getFileOpener(), pathSelector, context), selectionModel);
        addHandler(ConfigKeys.TEXT_MERGE, TextMergeActions.createHandler(env.getMergeOptions(), textMergerService, context), selectionModel);
        // A listener is added to the text merger service on each construction of this registry.
        textMergerService.addListener(TextMergeActions.createListener(env.getMergeOptions(), textMergerService, context, selectionModel));
        addHandler(ConfigKeys.RESET, new ResetHandler(taskGroup, context, env.getDialogs()), selectionModel);
        addHandler(ConfigKeys.REVERT, new RevertHandler(taskGroup, context), selectionModel);
        // SQUASH and SQUASH_ALL use one action class, differing only in the leading flag.
        register(ConfigKeys.SQUASH, new SquashAction(false, selectionModel, logEntry, env, context, context2, statusTracker, refStore));
        register(ConfigKeys.SQUASH_ALL, new SquashAction(true, selectionModel, logEntry, env, context, context2, statusTracker, refStore));
        addHandler(ConfigKeys.CHECKOUT, new CheckoutHandler(context, env.getCheckoutOptions()), selectionModel);
        addHandler(ConfigKeys.DETACH, new DetachHandler(context), selectionModel);
        register(ConfigKeys.BISECT, new BisectAction(selectionModel, context, repositoryCommandRunner, repoState, taskGroup, userr.getBisectSupport(), env, uiContext));
        addHandler(ConfigKeys.SET_UPSTREAM, new SetUpstreamHandler(context, taskGroup, env.getDialogs()), selectionModel);
        addHandler(ConfigKeys.FILTER, new FilterHandler(context, selectionModel), selectionModel);
        addHandler(ConfigKeys.SEARCH, new SearchHandler(context), selectionModel);
        addHandler(ConfigKeys.REFLOG, new ReflogHandler(taskGroup, context), selectionModel);
        // The clean preview is registered under CLEAN_PREVIEW and also passed to the clean
        // handler, so both use one instance.
        CleanPreviewHandler cleanPreview = new CleanPreviewHandler(context, taskGroup);
        addHandler(ConfigKeys.CLEAN, new CleanHandler(cleanPreview, userr.getCleaner(), context, taskGroup, selectionModel), selectionModel);
        addHandler(ConfigKeys.CLEAN_PREVIEW, cleanPreview, selectionModel);
        addHandler(ConfigKeys.GARBAGE_COLLECT, new GarbageCollectHandler(env, statusTracker, context), selectionModel);
        addHandler(ConfigKeys.APPLY_PATCH, new ApplyPatchHandler(context, taskGroup, env.getDialogs()), selectionModel);
        addHandler(ConfigKeys.RUN_TOOL, new RunToolHandler(runnerPopupPanelFactory, taskGroup, context), selectionModel);
        addHandler(ConfigKeys.CONFIGURE_TOOL, new ConfigureToolHandler(runnerPopupPanelFactory, taskGroup, context), selectionModel);
        addHandler(ConfigKeys.STOP_TOOL, new StopToolHandler(runnerPopupPanelFactory, taskGroup, context), selectionModel);
        // Registers the compact-changes option against the preference store before the compact,
        // expand and whitespace actions are taken from the same service.
        textMergerService.registerOption("git.compactChanges", preferences, bindings, actionSet);
        register(ConfigKeys.COMPACT_CHANGES, textMergerService.createCompactAction());
        register(ConfigKeys.EXPAND_CHANGES, textMergerService.createExpandAction());
        register(ConfigKeys.TOGGLE_WHITESPACE, textMergerService.createWhitespaceAction());
        register(ConfigKeys.OPEN_SHELL, new OpenShellAction(state.getFrame(), selectionModel, userr.getShellLauncher()));
        addHandler(ConfigKeys.REPOSITORY_BROWSER, repositoryBrowser, selectionModel);
        addHandler(ConfigKeys.OPEN_EXTERNAL, ExternalToolHandlers.createOpen(userr.getFileOpener(), model.getTools().getDefaultTool(), pathSelector, context), selectionModel);
        addHandler(ConfigKeys.REVEAL_EXTERNAL, ExternalToolHandlers.createReveal(userr.getFileOpener(), model.getTools().getDefaultTool(), pathSelector, context), selectionModel);
        register(ConfigKeys.OPEN_IN_NEW_WINDOW, new OpenInNewWindowAction(state.getFrame(), selectionModel, userr.getWindowFactory()));
        // The three QC actions are bound only when QC support reports itself enabled.
        if (userr.getQcSupport().isEnabled()) {
            register(ConfigKeys.QC_CONNECT, new QcConnectAction(userr, selectionModel, context));
            register(ConfigKeys.QC_SHOW, new QcShowAction(qcBridge, selectionModel, context, userr));
            register(ConfigKeys.QC_DISCONNECT, new QcDisconnectAction(qcBridge, selectionModel, context));
        }
        register(ConfigKeys.NEXT_CHANGE, ChangeNavigationActions.nextChange(selectionModel, context));
        register(ConfigKeys.PREVIOUS_CHANGE, ChangeNavigationActions.previousChange(selectionModel, context));
        register(ConfigKeys.FIRST_CHANGE, ChangeNavigationActions.firstChange(selectionModel, context));
        register(ConfigKeys.LAST_CHANGE, ChangeNavigationActions.lastChange(selectionModel, context));
        register(ConfigKeys.CONFIGURE_REPOSITORY, new ConfigureRepositoryAction(selectionModel, userr.getRepositoryConfig(), context));
        // Edit Git Config > Repository and User: the config file in an editor; a saved repository
        // config refreshes the window (on the UI thread: the file is saved in the background).
        final ActionIssuer issuer = new ActionIssuer(selectionModel, context, taskGroup);
        // The executable is read from the executor each time the supplier runs, not captured once
        // here.
        final PathSource gitExecutable = () -> env.getExecutor().getExecutable();
        // The refresh covers every scope in default mode for the saved path, and it is posted to
        // the UI thread because the save callback can run elsewhere.
        final PathCallback reload = path -> ApplicationThread.runOnUi(() -> eventSink.refresh(true, java.util.Collections.singleton(RefreshScope.ALL), RefreshMode.DEFAULT, path));
        register(ConfigKeys.EDIT_REPOSITORY_CONFIG, ConfigEditAction.createLocal(userr.getSession().getContext(), gitExecutable, reload, issuer));
        register(ConfigKeys.EDIT_USER_CONFIG, ConfigEditAction.createGlobal(userr.getSession().getContext(), gitExecutable, reload, issuer));
        register(ConfigKeys.COMPARE_WITH, new CompareWithAction(selectionModel, context, textMergerService, userr));
        addHandler(ConfigKeys.ARCHIVE, new ArchiveHandler(env.getArchiveOptions(), context), selectionModel);
        register(ConfigKeys.STASH_LIST, new StashListAction(selectionModel, stashes, context));
        register(ConfigKeys.GIT_FLOW_START, GitFlowStartActions.create(userr.getGitFlow(), selectionModel, context));
        register(ConfigKeys.GIT_FLOW_FINISH, GitFlowFinishActions.create(userr.getGitFlow(), selectionModel, context));
        addHandler(ConfigKeys.CHECKOUT_FILE, new CheckoutFileHandler(env.getCheckoutOptions(), context), selectionModel);
        addHandler(ConfigKeys.FILE_HISTORY, new FileHistoryHandler(context, env, userr.getShellLauncher(), repositoryViewState), selectionModel);
        addHandler(ConfigKeys.EXPAND_ALL, new ExpandAllHandler(context), selectionModel);
        addHandler(ConfigKeys.COLLAPSE_ALL, new CollapseAllHandler(context), selectionModel);
        addHandler(ConfigKeys.LFS_TRACK, new LfsTrackHandler(context, commitSelection, context2, repositoryViewState), selectionModel);
        addHandler(ConfigKeys.LFS_UNTRACK, new LfsUntrackHandler(context, context2, repositoryViewState), selectionModel);
        addHandler(ConfigKeys.LFS_LOCK, new LfsLockHandler(context, context2, commitSelection), selectionModel);
        addHandler(ConfigKeys.LFS_UNLOCK, new LfsUnlockHandler(context), selectionModel);
        register(ConfigKeys.ADD_TO_FAVORITES, new AddToFavoritesAction(selectionModel, repositorySink));
        register(ConfigKeys.REPOSITORY_LOG, LogWindowActions.openRepositoryLog(logPopupPanelFactory, selectionModel, knownRepositories));
        register(ConfigKeys.FILE_LOG, LogWindowActions.openFileLog(logPopupPanelFactory, selectionModel, knownRepositories));
        register(ConfigKeys.BRANCH_LOG, LogWindowActions.openBranchLog(logPopupPanelFactory, selectionModel, knownRepositories));
        register(ConfigKeys.TOGGLE_STAGING, stagingManager.createToggleAction());
        // Two perspective actions, named main and review, come from the popup panel registry.
        register(ConfigKeys.PERSPECTIVE_MAIN, popupPanelRegistry.createPerspectiveAction("main"));
        register(ConfigKeys.PERSPECTIVE_REVIEW, popupPanelRegistry.createPerspectiveAction("review"));
        register(LayoutKeys.SAVE_LAYOUT, state.createSaveLayoutAction());
        register(LayoutKeys.RESET_LAYOUT, state.createResetLayoutAction());
        // The inspect-layout action exists only when its flag is on; save and reset are always
        // bound.
        if (LayoutKeys.inspectLayoutEnabled) {
            register(LayoutKeys.INSPECT_LAYOUT, state.createInspectLayoutAction());
        }
        register(ConfigKeys.CYCLE_VIEWS, popupPanelRegistry.createCycleViewsAction());
        register(ConfigKeys.MAXIMIZE_VIEW, popupPanelRegistry.createMaximizeViewAction());
        // Each focus action targets one named view of the popup panel registry.
        register(ConfigKeys.FOCUS_BRANCHES, popupPanelRegistry.createFocusViewAction("branches"));
        register(ConfigKeys.FOCUS_CHANGES, popupPanelRegistry.createFocusViewAction("changes"));
        register(ConfigKeys.FOCUS_MESSAGE, popupPanelRegistry.createFocusViewAction("message"));
        register(ConfigKeys.FOCUS_DIRECTORIES, popupPanelRegistry.createFocusViewAction("directories"));
        register(ConfigKeys.FOCUS_FILES, popupPanelRegistry.createFocusViewAction("files"));
        register(ConfigKeys.FOCUS_OUTPUT, popupPanelRegistry.createFocusViewAction("output"));
        register(ConfigKeys.FOCUS_OUTGOING, popupPanelRegistry.createFocusViewAction("outgoing"));
        // The Git-Flow menu action gets the executor, context2, the ref store and the UI context.
        register(ConfigKeys.GIT_FLOW, GitFlowMenuActions.create(selectionModel, userr.getGitFlow(), runnerPopupPanelFactory, env.getExecutor(), env, context2, refStore, context, uiContext));
        // The Git-Flow submenu's start, finish, integrate and configure items act through the three Git-Flow actions.
        GitFlowMenuActions.registerSubmenu(getActions(), (key, action) -> register(key, action));
        // Alternatives are attached to keys that already have a main action above.
        // RESOLVE_CONFLICTS, for example, reuses the same merge controller.
        registerAlternative(ConfigKeys.RESOLVE_CONFLICTS, new HandlerAction(new ResolveConflictsHandler(mergeController, context), selectionModel));
        registerAlternative(ConfigKeys.DELETE, new DeleteAlternativeAction(selectionModel, workingTree, repoState, context2, context));
        registerAlternative(ConfigKeys.COMMIT, new HandlerAction(new CommitDialogHandler(env, context2, statusTracker, repositoryRef, context), selectionModel));
        // The quick submodule update and remove reuse the updater and remover from the full
        // actions.
        registerAlternative(ConfigKeys.SUBMODULE_UPDATE, new HandlerAction(new SubmoduleQuickUpdateHandler(context, cmd), selectionModel));
        registerAlternative(ConfigKeys.SUBMODULE_REMOVE, new HandlerAction(new SubmoduleQuickRemoveHandler(cmd2, context), selectionModel));
        registerAlternative(ConfigKeys.SQUASH, new HandlerAction(new SquashHandler(false, preferences, env, context, context2, statusTracker), selectionModel));
        registerAlternative(ConfigKeys.SQUASH_ALL, new HandlerAction(new SquashHandler(true, preferences, env, context, context2, statusTracker), selectionModel));
        registerAlternative(ConfigKeys.GIT_FLOW_FINISH, new GitFlowFinishAlternativeAction(userr.getGitFlow(), selectionModel, context));
        registerAlternative(ConfigKeys.PUSH, new HandlerAction(new PushAlternativeHandler(env, context, model.getRemoteConfig(), treemodel, workingTree), selectionModel));
        registerAlternative(ConfigKeys.COPY_NAME, new CopyNameAlternativeAction(selectionModel, context));
        registerAlternative(ConfigKeys.COPY_PATH, new CopyPathAlternativeAction(selectionModel, context));
        // The alternative pull takes the same inputs as the main pull except the fetch actions.
        registerAlternative(ConfigKeys.PULL, new HandlerAction(new PullAlternativeHandler(env, context, context2, repositoryViewState, model.getRemoteConfig(), treemodel, env, model.getCredentials(), env.getNetworkSettings(), workingTree, messageQueue), selectionModel));
        // The event sink adds its own actions through this registry's register and the bindings.
        eventSink.contributeActions((key, action) -> register(key, action), bindings);
        // Context actions give selected keys a variant for context use, alongside the main and
        // alternative actions.
        registerContextAction(ConfigKeys.GIT_FLOW_FINISH, new GitFlowFinishContextAction(selectionModel, context, userr.getGitFlow()));
        registerContextAction(ConfigKeys.SHOW_DETAILS, new ShowDetailsAction(selectionModel, statusTracker, popupPanelRegistry, context));
        registerContextAction(ConfigKeys.SQUASH, new SquashContextAction(false, selectionModel, preferences, env, context, context2, statusTracker));
        registerContextAction(ConfigKeys.SQUASH_ALL, new SquashContextAction(true, selectionModel, preferences, env, context, context2, statusTracker));
        registerContextAction(ConfigKeys.COMMIT, new CommitContextAction(selectionModel, env, context2, context));
        registerContextAction(ConfigKeys.RESOLVE_CONFLICTS, new ResolveConflictsContextAction(mergeController, selectionModel, context));
        registerContextAction(ConfigKeys.STAGE, new StageContextAction(selectionModel, context2, statusTracker, context));
        registerContextAction(ConfigKeys.UNSTAGE, new UnstageContextAction(selectionModel, context2, statusTracker, context));
        registerContextAction(ConfigKeys.DELETE, new DeleteContextAction(selectionModel, workingTree, repoState, context2, context));
        registerContextAction(ConfigKeys.OPEN_FILE, new OpenFileContextAction(selectionModel, context, env, context2));
        registerContextAction(ConfigKeys.SHOW_IN_FILE_MANAGER, new ShowInFileManagerContextAction(selectionModel, context, taskGroup));
        // Two command actions run repository commands through the command runner. The second also
        // gets the repository state and the ref store.
        this.commandActions.add(new RepositoryCommandAction(selectionModel, context, repositoryCommandRunner, taskGroup, env, uiContext));
        this.commandActions.add(new RepositoryStateCommandAction(selectionModel, context, repositoryCommandRunner, repoState, refStore, env, env, uiContext));
        // The Gerrit push action becomes a default action whether or not it was registered in the
        // menu.
        this.defaultActions.add(gerritPushAction);
    }

    /**
     * Wraps the handler in a HandlerAction on the given selection model and registers it under the
     * key. The action is returned so callers can keep it, as the delete wiring does.
     */
    private LoggingInit addHandler(final ActionKey event, SelectionActionHandler handler, final @NotNull ItemSelectionModel selectionModel) {
        HandlerAction action = new HandlerAction(handler, selectionModel);
        register(event, action);
        return action;
    }
}

/*
 * Builds and holds the log window's actions and offers them to menus and the tool bar. The
 * constructor stores its collaborators, lets LogBranchActions fill the main registry, then builds
 * the Files tab's actions into a second registry. Those file actions read their selection through
 * an ItemSelectionModel over a FilesTabView, which adapts the tab and the shown repository.
 * getOwner looks up an id in the main registry first and then among the file actions. The tool bar
 * needs initToolBar to copy the main registry's ids before ToolBarBuilder.fill draws them, and
 * dispose turns update into a no-op.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions of the log window, by id, with the panes, menus and tool bar that offer them.
 */
public final class LogActions implements FileMenuSource, ToolActionFactory {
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
    /**
     * Branch and window actions by id, kept in registration order; getOwner consults it before
     * fileActions, and initToolBar takes the tool bar's ids from it alone.
     */
    private final Registry registry = new Registry();
    /** The items of the Files tab's menus and its default action (Stage), by key. */
    private final Registry fileActions = new Registry();
    /** The Files tab's selection as those actions read it. */
    private ItemSelectionModel fileSelection;
    private final Map<RepositoryActionKind, Action> repositoryActions = new LinkedHashMap<>();
    /**
     * Filled by registerPane and emptied by dispose.
     */
    private final List<Object> panes = new ArrayList<>();
    private final ToolBarBuilder toolBarBuilder = new ToolBarBuilder();
    /**
     * Set only by dispose; update checks it before touching the reload action.
     */
    private boolean disposed;
    /**
     * Null until the first getActionContext call, which the constructor itself makes through
     * registerFileActions.
     */
    private ActionContext actionContext;

    /**
     * Every field is assigned before the two registration calls, because registerFileActions reads
     * detailsController, view, context, taskQueue, viewsContainer and outputController, and
     * getActionContext reads treeModelStore and the view's job runner.
     */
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
        // Branch actions go into the main registry first, so a file action under the same id can
        // never hide them in getOwner.
        LogBranchActions.register(registry, selectionController, view, context, taskQueue);
        registerFileActions();
    }

    /**
     * The Files tab's items: the main window's file actions under the same keys, acting on the
     * files selected in the tab (the focused directory while the directory tree filters them).
     */
    private void registerFileActions() {
        // One FilesTabView fills all four roles of the selection model, so every view the model
        // reads answers from the same tab and repository node.
        final FilesTabView files = new FilesTabView(detailsController, view, context);
        final ItemSelectionModel selection = new ItemSelectionModel(files, files, files, files);
        // Stored before copyAction is called further down, because copyAction reads this field
        // rather than the local variable; set any later, the copy actions would get null.
        fileSelection = selection;
        // The cast holds because getActionContext only ever creates an ActionContext2; the same
        // object then serves both as context and as the handlers' other collaborators.
        final ActionContext2 ctx = (ActionContext2) getActionContext();
        final com.miratra.norterex.AppEnvironment env = new com.miratra.norterex.AppEnvironment(context, new SwtActionDialogs());
        final NotesStore notes = context.getStatusTracker();
        final UrlValidator windows = context.getWindowManager();
        // The branch argument is ignored; file history opens in the default mode, with its tasks
        // going to this window's task queue and its UI context taken from the view at the time of
        // the call.
        final LogPopupPanelFactory logs = (repository, file, branch) -> windows.openFileHistory(new GitLocation(new ClientRequest(repository), file),
                FileLogMode.DEFAULT, taskQueue::submit, view::getUiContext);
        // the log entry, ref store and known repositories these actions take are not read by them
        registerFileAction(ConfigKeys.OPEN_FILE, "Open", new OpenFileAction(selection, ctx, env, ctx));
        registerFileAction(ConfigKeys.SHOW_IN_FILE_MANAGER, "Show in File Manager", new ShowInFileManagerAction(selection, ctx, taskQueue));
        registerFileAction(ConfigKeys.STAGE, StageTexts.title(), new StageMenuAction(selection, env, null, ctx, notes, ctx, taskQueue));
        registerFileAction(ConfigKeys.UNSTAGE, UnstageTexts.title(), new UnstageMenuAction(selection, env, null, ctx, notes, ctx, taskQueue));
        // Discard and Remove wrap handlers in HandlerAction, bound to the same selection as the
        // other items.
        registerFileAction(ConfigKeys.DISCARD, DiscardTexts.title(), new HandlerAction(DiscardHandlers.forWorkingTree(ctx, ctx), selection));
        registerFileAction(ConfigKeys.IGNORE, IgnoreTexts.title(), new IgnoreAction(selection, ctx));
        registerFileAction(ConfigKeys.REMOVE, RemoveTexts.title(), new HandlerAction(RemoveHandlers.create(ctx, null, ctx, notes, null), selection));
        registerFileAction(ConfigKeys.FILE_LOG, "Log", LogWindowActions.openFileLog(logs, selection, null));
        registerFileAction(ConfigKeys.FILE_BLAME, BlameTexts.blameTitle(), new HandlerAction(new BlameHandler(ctx, OpenTarget.blame), selection));
        // the file's changes are what the Changes pane shows for the one selected file
        fileActions.register(ConfigKeys.SHOW_FILE_CHANGES.getId(), new SelectedFilesAction(selection, ctx) {
            {
                setText("Show Changes");
                initialize();
            }

            @Override
            protected boolean isEnabled(@NotNull ItemSelectionModel model) {
                // Exactly one file is required; selectedFiles already drops root entries, so a
                // selection of two files, or of only a repository root, leaves the item disabled.
                return LocalChanges.selectedFiles(model).size() == 1;
            }

            @Override
            protected void perform(@NotNull ItemSelectionModel model) {
                viewsContainer.selectTab("changes");
            }
        });
        // Save As: the one selected file (not the directory tree's directory) as the tab lists it, a commit's version for a commit's file
        fileActions.register(ConfigKeys.SAVE_FILE_AS.getId(), new SelectedFilesAction(selection, ctx) {
            {
                setText(Messages.ellipsis("Save As"));
                initialize();
            }

            @Override
            protected boolean isEnabled(@NotNull ItemSelectionModel model) {
                // Also disabled while the directory tree filters the tab, since the selection then
                // holds the focused directory (see FilesTabView.getSelectionList) rather than a
                // listed file.
                return LocalChanges.selectedFiles(model).size() == 1 && detailsController.getFocusFile() == null;
            }

            @Override
            protected void perform(@NotNull ItemSelectionModel model) {
                // get(0) relies on the one-file rule that isEnabled checks.
                final Labelled file = LocalChanges.selectedFiles(model).get(0);
                final ActionDialogs dialogs = LocalChanges.dialogs();
                // The user picks a target first; a cancelled dialog (null) or no shown root ends
                // here and nothing is written.
                final java.nio.file.Path target = dialogs.askFile("Save As", true, view.getUiContext());
                // No anchor commit means the tab shows the working tree, so the file is copied
                // from disk; otherwise its content is read from that commit.
                final CommitId commit = detailsController.getAnchorCommit();
                final RepoRoot root = view.getCurrentRoot();
                if (target == null || root == null) {
                    return;
                }
                // The environment is closed when the block ends, after either branch and on
                // failure too.
                try (ClientEnvironment env = context.openEnvironment(root, view.getUiContext())) {
                    if (commit == null) {
                        java.nio.file.Files.copy(Labelled.toPath(file), target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        final RefCommits commits = new RefCommits(env.getRepoConfig().getRepository());
                        // The commit id is turned into an ObjectId and resolved, then the file's
                        // bytes in that commit are written; Files.write creates the target or
                        // truncates an existing one.
                        java.nio.file.Files.write(target, JGitFiles.getFileContent(file.getPath(), RefCommits.resolve(commits, CommitIdConverter.toObjectId(commit)), commits));
                    }
                } catch (java.io.IOException | GitException e) {
                    // Only IO and git failures are reported, naming the repository path and the
                    // target; any other exception propagates to the caller.
                    dialogs.showError("Save As", "Could not save " + file.getPath().getPath() + " as " + target + ": " + e.getMessage(), view.getUiContext());
                }
            }
        });
        // Open With has a registered, disabled item, so looking up its key through getOwner finds
        // an action instead of null.
        final LoggingInit openWith = new LoggingInit("Open With") {
        };
        openWith.setEnabled(false);
        fileActions.register(ConfigKeys.OPEN_WITH.getId(), openWith);
        // The three copy items differ only in the text per file: the file name, its absolute path
        // from Labelled.toPath, or its path inside the repository.
        fileActions.register(ConfigKeys.COPY_FILE_NAME.getId(), copyAction(ctx, "Copy File Name", file -> file.getPath().getName()));
        fileActions.register(ConfigKeys.COPY_FILE_PATH.getId(), copyAction(ctx, "Copy File Path", file -> Labelled.toPath(file).toString()));
        fileActions.register(ConfigKeys.COPY_RELATIVE_PATH.getId(), copyAction(ctx, "Copy Relative Path", file -> file.getPath().getPath()));
    }

    private void registerFileAction(@NotNull ActionKey key, @NotNull String title, @NotNull LoggingInit action) {
        action.setText(title);
        fileActions.register(key.getId(), action);
    }

    /** Copies a line per file selected in the Files tab, as text gives it. */
    @NotNull
    private LoggingInit copyAction(@NotNull ActionContext ctx, @NotNull String title, @NotNull java.util.function.Function<Labelled, String> text) {
        // Reads fileSelection at call time, so it must be called only after registerFileActions
        // has set that field.
        return new SelectedFilesAction(fileSelection, ctx) {
            {
                setText(title);
                initialize();
            }

            @Override
            protected void perform(@NotNull ItemSelectionModel model) {
                final List<String> lines = new ArrayList<>();
                for (Labelled file : LocalChanges.selectedFiles(model)) {
                    lines.add(text.apply(file));
                }
                // Lines are joined with "\n" and no trailing newline, so a.txt and b.txt give
                // "a.txt\nb.txt"; an empty selection copies an empty string.
                Dpi.copyToClipboard(String.join("\n", lines), view.getDisplay());
            }
        };
    }

    /**
     * Open With's item of the tool: runs it as the Tools menu does, with the Tools menu's variables
     * of the shown commit and the current branch, on each selected file of the Files tab, in the
     * window's task queue; its output goes to the Output pane. A tool using the commit is enabled
     * only with one.
     */
    @Override
    public @NotNull LoggingInit createToolAction(@NotNull Tool tool) {
        final ToolRegistry tools = context.getToolsConfig();
        // The variables are computed once, when the action is created, from the root and anchor
        // commit shown at that moment; later changes to the shown commit do not reach this action.
        final Map<String, String> variables = MainFrame.getToolVariables(view.getCurrentRoot(), detailsController.getAnchorCommit());
        final LoggingInit action = new LoggingInit(tool.getLabel()) {
            @Override
            protected void execute() {
                // Each selected file gets its own queued task, so one failing file does not stop
                // the others.
                for (java.nio.file.Path file : ExternalToolHandlers.selectedFiles(fileSelection)) {
                    taskQueue.execute(() -> {
                        try {
                            // Trailing whitespace is stripped from the tool's output before it
                            // reaches the Output pane.
                            outputController.append(ExternalToolHandlers.runTool(tools, tool, file, variables).stripTrailing());
                        } catch (java.io.IOException e) {
                            outputController.append(tool.getLabel() + " failed: " + e.getMessage());
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag, and nothing is appended for that file.
                            Thread.currentThread().interrupt();
                        }
                    });
                }
            }
        };
        // tool.supports is given whether the variables hold Tool.INDEX's name.
        action.setEnabled(tool.supports(variables.containsKey(Tool.INDEX.getName())));
        return action;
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
        // A new registrar is made on each call; it holds no state, and defineAction does nothing.
        return new ActionRegistrar() {
            @Override
            public void defineAction(@NotNull ActionKey key, @NotNull String title) {
            }

            @Override
            public @Nullable LoggingInit getAction(@NotNull ActionKey key) {
                final LoggingInit action = registry.find(key.getId());
                // When an id exists in both registries, the main registry's action wins.
                return action != null ? action : fileActions.find(key.getId());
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
            // The first call happens inside the constructor, so the view's job runner is captured
            // there once.
            actionContext = new ActionContext2(getOwner(), view.getJobRunner(), ActionScope.LOG, treeModelStore, view, context, view);
        }
        return actionContext;
    }

    /**
     * Fills the tool bar builder with the registered actions, in the order they were registered.
     */
    public void initToolBar() {
        // Replaces the ids with the main registry's ids in registration order; file actions are
        // left out, and the tool bar itself changes only when fill runs.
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
        // Fixed order OPEN then SELECT; ids without an action are skipped, so the list holds zero
        // to two actions.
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
        // After this, update returns at once; the registries and the actions in them are kept.
        disposed = true;
        panes.clear();
    }

    /**
     * The window's actions by id.
     */
    public static final class Registry {
        /**
         * Because this is a LinkedHashMap, registering an existing id replaces its action but
         * keeps the id's original position.
         */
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
                // get throws IllegalArgumentException for an unknown id, where find returns null.
                throw new IllegalArgumentException("Unknown action " + id);
            }
            return action;
        }

        @NotNull
        public List<String> getIds() {
            // A snapshot: ids registered later do not appear in a list returned earlier.
            return Collections.unmodifiableList(new ArrayList<>(actions.keySet()));
        }
    }

    /**
     * Which actions the tool bar shows.
     */
    public static final class ToolBarBuilder {
        /**
         * Filled only by initToolBar; fill draws one item per id in this order.
         */
        private final List<String> ids = new ArrayList<>();

        /**
         * Puts one item per known action id on the tool bar (the action's title; a click triggers
         * it), replacing what it showed.
         */
        public void fill(@NotNull ToolBar toolBar, @NotNull Registry registry) {
            org.eclipse.swt.widgets.ToolBar control = toolBar.getControl();
            // A disposed control is left alone, and its old items are kept.
            if (control.isDisposed()) {
                return;
            }
            // The existing items are disposed first, so repeated fills do not stack duplicates.
            for (org.eclipse.swt.widgets.ToolItem item : control.getItems()) {
                item.dispose();
            }
            for (String id : ids) {
                final LoggingInit action = registry.find(id);
                // Ids with no action in the given registry are skipped, since that registry need
                // not be the one the ids came from.
                if (action != null) {
                    final org.eclipse.swt.widgets.ToolItem item = new org.eclipse.swt.widgets.ToolItem(control, org.eclipse.swt.SWT.PUSH);
                    // A null label falls back to the id as the button text.
                    item.setText(action.getLabel() == null ? id : action.getLabel());
                    item.addListener(org.eclipse.swt.SWT.Selection, event -> action.trigger());
                }
            }
        }
    }

    /**
     * The Files tab as a selection model reads a repository window's views: the repository the
     * window shows is the one selected repository, in the "files" mode, and the files selected in
     * the tab (the directory the tree filters by, while it does) are its selected files.
     */
    private static final class FilesTabView implements ListView, ItemPrefs, EventSource, ModeSource {
        private final LogFilesPanel files;
        private final LogView view;
        private final ServiceLocator context;
        private final RepositoryNode root;
        /** The node of the shown repository, with its state read when the window showed it. */
        @Nullable
        private RepositoryNode node;

        FilesTabView(@NotNull LogFilesPanel files, @NotNull LogView view, @NotNull ServiceLocator context) {
            this.files = files;
            this.view = view;
            this.context = context;
            // The root is created once per view; each repository shown later is added under it as
            // a child.
            this.root = RepositoryNode.createRoot(context.getRepositoryManager());
        }

        @NotNull
        @Override
        public Object getModelRoot() {
            return root;
        }

        /** Told when the tab's selected files or the tree's filter change. */
        @Override
        public void addListener(@NotNull Runnable listener) {
            // Every listener is wrapped as a files listener that ignores the event's source.
            files.addFilesListener(source -> listener.run());
        }

        @Override
        public boolean isDisposed() {
            // Counts as disposed while the table does not exist yet, as well as after the panel is
            // disposed.
            return files.getFileTable() == null || files.isDisposed();
        }

        /** The shown repository's node; its state is read again when the window shows another one. */
        @NotNull
        @Override
        public Set getSelectedNodes() {
            // Empty when no root is shown or the repository manager does not know its path.
            final RepoRoot shown = view.getCurrentRoot();
            final Repository2 repository = shown != null ? context.getRepositoryManager().find(shown.getPath()) : null;
            if (repository == null) {
                return Set.of();
            }
            // The node is rebuilt when there is none, when the window shows a different repository
            // (compared by identity), or when it has no value yet; the scan runs in an environment
            // that is closed right after.
            if (node == null || node.getRepository() != repository || node.getValue() == null) {
                node = root.addChild(repository);
                try (ClientEnvironment env = context.openEnvironment(shown, view.getUiContext())) {
                    node.setItem(RepositoryWindowViews.scan(env, shown.getPath(), null));
                }
            }
            return Set.of(node);
        }

        @Override
        public void setSelectedNodes(@NotNull Set nodes) {
        }

        @NotNull
        @Override
        public List getSelectionList() {
            final List<Labelled> selected = new ArrayList<>();
            // Depends on the node that getSelectedNodes built; before that first call the list is
            // empty.
            final Object repository = node != null ? node.getItemOrNull() : null;
            if (repository == null) {
                return selected;
            }
            // A focused directory replaces the file list; otherwise the files from getFiles(true)
            // are used, each mapped to a RepoPathItem by its FileEntry or FocusFile path.
            final FocusFile directory = files.getFocusFile();
            for (Object file : directory != null ? List.of(directory) : files.getFiles(true)) {
                selected.add(new RepoPathItem((RepoRoot) repository, file instanceof FileEntry entry ? entry.getPath() : ((FocusFile) file).getPath()));
            }
            return selected;
        }

        @Nullable
        @Override
        public Object getCurrentSelection() {
            // The value of the node that getSelectedNodes last built, or null before it has built
            // one.
            return node != null ? node.getValue() : null;
        }

        @NotNull
        @Override
        public List getTopList() {
            return node != null ? List.of(node) : List.of();
        }

        /**
         * The tab has no status, stash, entries or diff state, so these members return the EMPTY
         * constants or empty sets, and its select and listener methods do nothing.
         */
        @NotNull
        @Override
        public StatusState createSelectionView(boolean showBranches) {
            return StatusState.EMPTY;
        }

        @NotNull
        @Override
        public StashStateInfo createStashInfo() {
            return StashStateInfo.EMPTY;
        }

        @Override
        public void select(@NotNull String entry, @NotNull String name, boolean focus) {
        }

        @NotNull
        @Override
        public Set getEntries() {
            return Set.of();
        }

        @NotNull
        @Override
        public Set getLocalSet() {
            return Set.of();
        }

        @Override
        public void addListener(@NotNull StoreListener listener) {
        }

        @Override
        public void addListener(@NotNull Object listener) {
        }

        @Override
        public void removeListener(@NotNull Object listener) {
        }

        @NotNull
        @Override
        public DiffStateInfo getDiffInfo() {
            return DiffStateInfo.EMPTY;
        }

        @Nullable
        @Override
        public String getMode() {
            // Always "files", so selection code reading the mode treats this view as the file
            // view.
            return "files";
        }
    }
}

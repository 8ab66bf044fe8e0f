package norterex;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.UiConfig;
import com.miratra.sc.application.ApplicationInfo;
import com.miratra.sc.application.Product;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The main repository window: a shell titled with the repositories it shows, with the menu bar
 * MainMenuFactory builds, the project toolbar and an output pane. The window's own actions (Close,
 * Exit, About) are bound here and the Tools menu lists the tools of tools.yml, run on the window's
 * repository; menu items without a bound action are shown disabled.
 */
public final class MainFrame implements RepositoryFrame, MainFrameContext, ActionRegistrar {
    private final UiConfig uiConfig;
    private final ToolRegistry toolRegistry;
    /** Told of a tool's run, so the windows showing its repository read it again. */
    private final RepoSource repoSource;
    private final Path settingsDir;
    private final AboutContext.Project project;
    private final Options options;
    private final boolean gitWindow;
    private final Set<Repository2> repositories = new LinkedHashSet<>();
    private final Map<ActionKey, LoggingInit> actions = new HashMap<>();
    private Shell shell;
    private UiContext uiContext;
    private MainMenuFactory menus;
    private Text output;
    /** The application's services the window's parts work with. */
    private final ServiceLocator services;
    /** The window's views, which its selection is read from. */
    private RepositoryWindowViews views;
    private ItemSelectionModel selection;
    /** The window's background work, one task after another. */
    private TaskQueue taskQueue;
    /** The actions of the window's repositories, acting on its selection. */
    private ActionRegistry registry;
    /** The status line below the views ("Please wait" while a command runs). */
    private Label statusLine;

    /**
     * A window of the app whose toolbar is configured in ui-config.yml and whose tools are those
     * of tools.yml in the settings directory (the default tools when it has none yet).
     */
    public MainFrame(@NotNull NorteRexApp app, boolean gitWindow) {
        final UiConfig uiConfig = app.getUiConfig();
        final Path settingsDir = app.getApplication().getSettingsDir();
        final Path installDir = app.getApplication().getApplicationDir();
        final AboutContext.Project project = () -> app.getLicenseHolder().getLicenseInfo();
        final Options options = app.getOptions();
        this.uiConfig = uiConfig;
        this.settingsDir = settingsDir;
        this.project = project;
        this.options = options;
        this.gitWindow = gitWindow;
        this.services = app.getRepositoryProvider();
        toolRegistry = app.getTools();
        repoSource = app.getRepoSource();
        toolRegistry.removeDuplicates(new ApplicationInfo(AppEnv.getInstance().getVersion(), String.valueOf(AppEnv.getInstance().getBuild()), installDir));
        actions.put(ConfigKeys.CLOSE_WINDOW, new CloseWindowAction(this));
        actions.put(ConfigKeys.EXIT, new ExitAction());
        actions.put(ConfigKeys.ABOUT, new LoggingInit("About") {
            @Override
            protected void execute() {
                openAbout();
            }
        });
    }

    @Override
    public void open() {
        ApplicationThread.assertUiThread();
        shell = new Shell(Display.getCurrent(), SWT.SHELL_TRIM);
        uiContext = new ShellContext(shell);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        shell.setLayout(layout);
        updateTitle();

        menus = new MainMenuFactory(this);
        menus.getMenuBar().getMenu(MenuTitles.tools()).setGroupContents("tools", () -> repositories.isEmpty()
                ? Collections.emptyList() : ToolsActions.createActions(toolRegistry, getRepoDir(), getToolVariables(), uiContext, this::showOutput, repoSource));
        createViews();
        // after the registry exists, so the items' shortcuts have their actions from the start
        menus.getMenuBar().install(shell, this);
        MainMenuActions.installViewMenus(menus.getMenuBar(), views::getView, this);
        createToolBar(gitWindow ? uiConfig.getGitProjectBar() : uiConfig.getHgProjectBar());
        MainMenuActions.showToolbar(shell, services.getSettings().section("view"));

        shell.setSize(1000, 700);
        shell.open();
    }

    /**
     * The views below the toolbar, the selection the window's actions act on, and the actions of
     * the repository state banner.
     */
    private void createViews() {
        views = new RepositoryWindowViews(shell, services, uiContext);
        output = views.getOutput();
        statusLine = new Label(shell, SWT.NONE);
        statusLine.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        selection = new ItemSelectionModel(views, views, views, views);
        selection.bindListeners();
        final FileOps executor = services.getCommandLauncher();
        final ClientFactory clients = new ClientFactory(services.getFileWatcher(), executor, new CachedConfigLookup(services::getCommandLauncher));
        taskQueue = new TaskQueue(clients, (target, change, refresh) -> ApplicationThread.asyncExec(views::refresh), new CommandFilter(uiContext));
        shell.addListener(SWT.Dispose, event -> {
            taskQueue.dispose();
            // the window's repositories are closed with it, unless the program ends: its next start reopens them
            if (!ApplicationThread.isDisposing()) {
                services.getRepositoryManager().setOpen(repositories, WindowMode.main, false);
            }
        });
        final RepositoryCommandRunner commandRunner = new RepositoryCommandRunner(executor, taskQueue, this::showOutput);
        RepositoryStateActions.register(actions::put, selection, commandRunner, views::refresh);
        registry = RepositoryWindowActions.create(this, views, selection, services, taskQueue, clients, commandRunner, toolRegistry,
                uiConfig, this::showOutput);
        views.getBanner().createButtons(this, () -> views.focus("output"));
        createBranchOverview(clients);
    }

    /**
     * The window's shared model, made from its parts once the registry's builder has the window's
     * services and action context; its busy callback shows "Please wait" in the status line, the
     * busy cursor and the selection busy while a task of the window's queue runs or waits.
     */
    void createModelOwner(@NotNull ServiceLocator windowServices, @NotNull ActionContext context) {
        // no model load reports to this window: its views read the repository themselves
        final ModelOwner modelOwner = new ModelOwner(this, windowServices, selection, new StatusLabel(statusLine), new Notifier() {
        }, windowServices.getModel().getRepositories(), new ActionContextServices(context), options);
        final TableModelHolder cursors = new TableModelHolder();
        cursors.addListener(shell);
        final BusyCallback busy = new BusyCallback(modelOwner, cursors.create(SWT.CURSOR_WAIT, 200));
        taskQueue.addListener(queue -> {
            if (queue.getCurrentTask() != null || !queue.getQueuedTasks().isEmpty()) {
                busy.onStart();
            } else {
                busy.onEnd();
            }
        });
    }

    /**
     * The ref overview below the branches: the branches, remotes and tags of the selected
     * repository from its scanner's cached state, built again in the background on each selection.
     */
    private void createBranchOverview(@NotNull ClientFactory clients) {
        final org.eclipse.swt.widgets.Tree tree = new org.eclipse.swt.widgets.Tree(views.getView("branches").getParent(), SWT.MULTI | SWT.BORDER);
        final FileStateUpdater overview = FileStateUpdater.create(new BranchOverviewOptions(clients, taskQueue, (full, scopes, mode, path) -> ApplicationThread.asyncExec(views::refresh),
                services.getMessageQueue(), uiContext), null, new RefOverviewOptions(), RefSources.DEFAULT, new OverviewStore(), tree);
        final Runnable apply = () -> {
            if (tree.isDisposed()) {
                return;
            }
            // the overview shows the selected repository: only its scanner is read again
            views.getLocalRepositories(clients);
            final ScannedRepo selected = views.getSelectedRepository();
            final LocalRepository scanner = selected != null ? selected.getRepository2() : null;
            ChangeApplier.apply(overview, views, update -> taskQueue.execute(() -> {
                if (scanner != null) {
                    scanner.refresh(clients);
                }
                update.run();
            }));
        };
        views.addListener(() -> ApplicationThread.asyncExec(apply));
        apply.run();
    }

    /**
     * One button per toolbar item, labelled as the item's menu entry; a button without a bound
     * action is disabled, and a button follows its action's enabled state.
     */
    private void createToolBar(@NotNull Toolbar2 model) {
        final ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        toolBar.moveAbove(null);
        for (ActionKey key : model.getItems()) {
            if (key == null) {
                new ToolItem(toolBar, SWT.SEPARATOR);
                continue;
            }
            final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            final MenuEntry entry = findEntry(menus.getMenuBar().getMenus(), key);
            item.setText(entry == null ? key.getId() : entry.getToolbarTitle());
            if (entry != null) {
                item.setToolTipText(entry.getTooltip());
            }
            final LoggingInit action = getAction(key);
            item.setEnabled(action != null && action.isEnabled());
            if (action != null) {
                item.addListener(SWT.Selection, event -> action.trigger());
                action.addPropertyListener(property -> ApplicationThread.asyncExec(() -> {
                    if (!item.isDisposed()) {
                        item.setEnabled(action.isEnabled());
                    }
                }));
            }
        }
    }

    /**
     * The repository the window's tools run on: the selected one, else the first one shown.
     */
    @NotNull
    private Path getRepoDir() {
        final ScannedRepo selected = views.getSelectedRepository();
        return selected != null ? selected.getPath() : repositories.iterator().next().getPath();
    }

    @NotNull
    private Map<String, String> getToolVariables() {
        return getToolVariables(views.getSelectedRepository(), views.getSelectedCommit());
    }

    /**
     * The variables of the selection a tool of the window runs with: the selected repository's
     * current branch, the commit selected in the commit list and the commit before it.
     */
    @NotNull
    static Map<String, String> getToolVariables(@Nullable RepoRoot selected, @Nullable CommitId commit) {
        final Map<String, String> variables = new HashMap<>();
        final RefName head = selected != null ? selected.getHeadRef() : null;
        if (selected != null) {
            // a detached HEAD is named HEAD, as git names it
            variables.put(Tool.HEAD.getName(), head != null ? head.getShortName() : "HEAD");
        }
        if (commit != null) {
            variables.put(Tool.INDEX.getName(), commit.getHex());
            variables.put(Tool.LIMIT.getName(), commit.getHex() + "^");
        }
        return variables;
    }

    /**
     * Appends a tool's output to the output pane, from any thread.
     */
    private void showOutput(@NotNull String text) {
        ApplicationThread.asyncExec(() -> {
            if (output != null && !output.isDisposed()) {
                output.append(text.endsWith("\n") ? text : text + "\n");
            }
        });
    }

    @NotNull
    RepositoryWindowViews getViews() {
        return views;
    }

    @NotNull
    String getOutput() {
        return output.getText();
    }

    /**
     * Help > About: the About page over this window, telling the settings directory and the
     * repository shown.
     */
    private void openAbout() {
        final AboutContext context = new AboutContext() {
            @NotNull
            @Override
            public Project getProject() {
                return project;
            }

            @NotNull
            @Override
            public Map<String, String> getDetails() {
                final Map<String, String> details = new java.util.LinkedHashMap<>();
                details.put("Settings", settingsDir.toString());
                if (!repositories.isEmpty()) {
                    details.put("Repository", getRepoDir().toString());
                }
                return details;
            }
        };
        final AppEnv env = AppEnv.getInstance();
        new AboutDialogPage(context, null, new Product("NorteRex", env.getVersion(), env.getBuild(), env.getBuildDate()), options, uiContext).open();
    }

    @Nullable
    private static MenuEntry findEntry(@NotNull List<Menu2> menus, @NotNull ActionKey key) {
        for (Menu2 menu : menus) {
            for (MenuEntry entry : menu.getItems()) {
                if (entry.getKey() == key) {
                    return entry;
                }
            }
            final MenuEntry entry = findEntry(menu.getSubmenus(), key);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public void show() {
        Dpi.moveToFront(getShell());
    }

    /** Closes the window; a closed window shows no repositories and has no mode. */
    public void close() {
        if (shell != null && !shell.isDisposed()) {
            shell.close();
        }
    }

    /**
     * The window's repositories as Add or Create adds to them: new ones are made in the window's
     * task queue, then shown.
     */
    @NotNull
    @Override
    public FrameContent getContent() {
        return (RepositoryContent) () -> new RepositoriesView() {
            @NotNull
            @Override
            public TaskGroup getTaskQueue() {
                return taskQueue;
            }

            @Override
            public void addRepository(@NotNull Repository2 repository) {
                ApplicationThread.invokeLater(() -> addRepositories(Set.of(repository), true, true));
            }
        };
    }

    @Override
    public void addRepositories(@NotNull Set<Repository2> repositories, boolean activate, boolean showInView) {
        ApplicationThread.assertUiThread();
        final Set<Repository2> added = new LinkedHashSet<>(repositories);
        added.removeAll(this.repositories);
        this.repositories.addAll(added);
        // open while the window shows them: the file monitor and the background fetch cover them
        services.getRepositoryManager().setOpen(added, WindowMode.main, true);
        views.addRepositories(repositories);
        updateTitle();
        if (activate) {
            show();
        }
    }

    /** Takes the repositories out of the window (the repositories' menu's Close and Remove). */
    void removeRepositories(@NotNull Set<Repository2> removed) {
        final Set<Repository2> shown = new LinkedHashSet<>(removed);
        shown.retainAll(repositories);
        repositories.removeAll(shown);
        services.getRepositoryManager().setOpen(shown, WindowMode.main, false);
        removed.forEach(repository -> views.removeRepository(repository.getPath()));
        updateTitle();
    }

    /**
     * The window is titled with its repository's path; several repositories by their names.
     */
    private void updateTitle() {
        if (repositories.size() == 1) {
            shell.setText(repositories.iterator().next().getPath().toString());
            return;
        }
        final StringBuilder title = new StringBuilder();
        for (Repository2 repository : repositories) {
            title.append(title.length() > 0 ? ", " : "").append(repository.getPath().getFileName());
        }
        shell.setText(title.toString());
    }

    @NotNull
    @Override
    public Set<Repository2> getRepositories() {
        return shell == null || shell.isDisposed() ? Collections.emptySet() : Collections.unmodifiableSet(repositories);
    }

    @NotNull
    @Override
    public UiContext getUiContext() {
        return uiContext;
    }

    @Override
    public boolean isGitWindow() {
        return gitWindow;
    }

    @Nullable
    @Override
    public WindowMode getOptions() {
        return shell == null || shell.isDisposed() ? null : WindowMode.main;
    }

    @NotNull
    @Override
    public Shell getShell() {
        return shell;
    }

    /** Busy while a task of the window's queue runs or waits (its selection is then busy). */
    @Override
    public boolean isBusy() {
        return selection != null && selection.isBusy();
    }

    @NotNull
    @Override
    public WindowKind getKind() {
        return WindowKind.NONE;
    }

    @Override
    public boolean prefersMercurial() {
        return !gitWindow;
    }

    /** The window has no repository tree yet, so no folder is selected. */
    @Nullable
    @Override
    public FolderSelection getFolderSelection() {
        return null;
    }

    /** Pull requests are available while reviews are (the hosting integration is on). */
    @Override
    public boolean isPullRequestIntegrationEnabled() {
        return services.getReviewService().getAvailability().isAvailable();
    }

    /**
     * The commit selected in the outgoing view, read when asked; the working tree while none is.
     */
    @NotNull
    @Override
    public CommitSelection getCommitSelection() {
        return new CommitSelection(CommitRef.WORKING_TREE, null) {
            @NotNull
            @Override
            public CommitRef getRef() {
                final CommitId commit = views != null ? views.getSelectedCommit() : null;
                return commit != null ? CommitRef.of(Commit.create(commit, false, PushState.unknown, null, false, false)) : CommitRef.WORKING_TREE;
            }
        };
    }

    /** Menu items are defined by MainMenuFactory's registrar; the window only binds actions. */
    @Override
    public void defineAction(@NotNull ActionKey key, @NotNull String title) {
    }

    /**
     * Puts the action on the window's tool bar, after its items.
     */
    void addToolbarAction(@NotNull ActionKey key, @NotNull LoggingInit action) {
        for (Control child : shell.getChildren()) {
            if (child instanceof ToolBar toolBar) {
                final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
                item.setText(action.getName() != null ? action.getName() : key.getId());
                item.addListener(SWT.Selection, event -> action.trigger());
                toolBar.getParent().layout(true, true);
                return;
            }
        }
    }

    /**
     * The window's action for the key: its own (Close, Exit, About, the state banner's), else the
     * registry's; null (a disabled item) while no handler is bound.
     */
    @Nullable
    @Override
    public LoggingInit getAction(@NotNull ActionKey key) {
        final LoggingInit action = actions.get(key);
        if (action != null || registry == null) {
            return action;
        }
        return registry.getAction(key);
    }

    @NotNull
    public MainMenuFactory getMenus() {
        return menus;
    }
}

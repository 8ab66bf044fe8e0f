/*
 * Assembles a main window's ActionRegistry by wrapping the window's views, frame, task queue and
 * application services in the small adapters the registry's constructor expects. Most adapters
 * read the views' current selection each time they are called, not once at build time, so they
 * follow later selection changes. Once the registry exists, the menu helpers bind further items on
 * it, and the stash list, outgoing-commits menu and pull-request list are attached to the views.
 * askCredentials runs a modal SWT dialog, and WindowTextMerger holds the changes view's compact
 * and whitespace options.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.miratra.norterex.AppEnvironment;
import com.miratra.norterex.UiConfig;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the action registry of a main window from the window's parts: its views and selection,
 * its task queue and job runner, the window manager for the windows it opens, and the
 * application's services.
 */
final class RepositoryWindowActions {
    /**
     * Only static members; the class is never instantiated.
     */
    private RepositoryWindowActions() {
    }

    /**
     * The window's registry; the window's own actions (Close, Exit, About) are found first through
     * the window, so they stay its own.
     */
    @NotNull
    static ActionRegistry create(@NotNull MainFrame frame, @NotNull RepositoryWindowViews views, @NotNull ItemSelectionModel selection,
                                 @NotNull ServiceLocator services, @NotNull TaskQueue taskQueue, @NotNull ClientFactory clients,
                                 @NotNull RepositoryCommandRunner commandRunner, @NotNull ToolRegistry tools, @NotNull UiConfig uiConfig,
                                 @NotNull Consumer<String> output) {
        // Jobs run through the task queue, and every completion callback ignores its target,
        // change and refresh arguments and posts one full views refresh to the application thread
        // asynchronously.
        final JobRunner jobRunner = new JobRunner(clients, taskQueue::execute, (target, change, refresh) -> ApplicationThread.asyncExec(views::refresh),
                ProgressMonitor2.DEFAULT);
        final ActionContext context = new ActionContext2(frame, jobRunner, ActionScope.REPOSITORY, views, frame, services, views);
        final UrlValidator windows = services.getWindowManager();
        final WindowEventLog eventLog = new WindowEventLog();
        final RepositoryConfig repositoryConfig = new RepositoryConfig();
        // Reads the selection at each call, so the root is null while no repository is selected.
        final WorkingTree workingTree = new WorkingTree() {
            @Nullable
            @Override
            public GitEnvironment getRoot() {
                return views.getSelectedRepository();
            }

            @NotNull
            @Override
            public TaskGroup getTaskGroup() {
                return taskQueue;
            }
        };
        final RefStore refStore = new RefStore() {
            @NotNull
            @Override
            public RepositoryRef getRepositoryRef() {
                final ScannedRepo repo = views.getSelectedRepository();
                // The ref is named after the last element of the selected repository's path, so a
                // repository at work/app gives app; with nothing selected the name is the empty
                // string.
                return new RepositoryRef(null, repo != null ? repo.getPath().getFileName().toString() : "");
            }

            @NotNull
            @Override
            public WorkingTree getWorkingTree() {
                return workingTree;
            }
        };
        // the commit message panel in the "message" view, committing through the window's job runner
        jobRunner.setWindow(services.getOptions(), refStore.getRepositoryRef());
        // The supplier passed last reads the session's context each time it is asked, not once
        // here.
        views.showCommitMessagePanel(new CommitMessagePanel(services.getStatusTracker(),
                new ProgressTracker(services.getBackgroundTasks(), false, frame.getUiContext()), services.getSelectionContext(),
                services.getOptions(), jobRunner, frame.getShell(), frame.getUiContext()), () -> services.getSession().getContext());
        // The adapter passes repositories and startup state through from the application model but
        // answers everything else from this window: its ref store, the hosting providers, remotes,
        // credentials, toolbar settings and tools.
        final AppModel appModel = services.getModel();
        final AppModel model = new AppModel() {
            @NotNull
            @Override
            public Repositories getRepositories() {
                return appModel.getRepositories();
            }

            @Nullable
            @Override
            public StartupState getStartupState() {
                return appModel.getStartupState();
            }

            @NotNull
            @Override
            public RefStore getRefStore() {
                return refStore;
            }

            @NotNull
            @Override
            public HostingProviders getHostingSettings() {
                return services.getHostingProviders();
            }

            /** The remotes of the selected repository's config, read now; none without one. */
            @NotNull
            @Override
            public RemoteTracking getRemoteConfig() {
                final ScannedRepo repo = views.getSelectedRepository();
                if (repo == null) {
                    return RemoteTracking.empty();
                }
                // The environment is opened for this one read and closed by try-with-resources
                // before the result is returned; a repository with no config yields the empty
                // tracking.
                try (ClientEnvironment env = clients.createClientEnvironment(repo)) {
                    return env.hasRepoConfig() ? RemoteTracking.loadFrom(env.getRepoConfig(), env.getValidator()) : RemoteTracking.empty();
                }
            }

            @NotNull
            @Override
            public Credentials getCredentials() {
                return services.getRepositoryData();
            }

            @NotNull
            @Override
            public Toolbar2 getToolbarSettings() {
                return uiConfig.getGitProjectBar();
            }

            @NotNull
            @Override
            public ToolRegistry getTools() {
                return tools;
            }
        };
        // Layers this window's action context, views as tree model, menus, event log, model and
        // repository config over the application services.
        final ServiceLocator windowServices = new WindowServices(services, new WindowServices.Window() {
            @NotNull
            @Override
            public ActionContext getActionContext() {
                return context;
            }

            @NotNull
            @Override
            public TreeModel getTreeModel() {
                return views;
            }

            @NotNull
            @Override
            public WindowMenus getMenus() {
                // The method reference calls the frame's getMenus each time the menus are asked
                // for, so it always reaches the frame's current menus.
                return frame::getMenus;
            }

            @NotNull
            @Override
            public EventLog getEventLog() {
                return eventLog;
            }

            @NotNull
            @Override
            public AppModel getModel() {
                return model;
            }

            @NotNull
            @Override
            public RepositoryConfig getRepositoryConfig() {
                return repositoryConfig;
            }
        });
        // Each create method builds a fresh action per call; the three actions share the views and
        // act on the pane layout.
        final WindowState state = new WindowState() {
            @NotNull
            @Override
            public UiContext getUiContext() {
                return frame.getUiContext();
            }

            @NotNull
            @Override
            public AppFrame getFrame() {
                return frame;
            }

            @NotNull
            @Override
            public ClientFactory getMergeModel() {
                return clients;
            }

            @NotNull
            @Override
            public LoggingInit createSaveLayoutAction() {
                return new LoggingInit("Save Layout") {
                    @Override
                    protected void execute() {
                        // The pane weights go into the settings' layout section, which resetLayout
                        // does not read; reset goes back to the fixed 1, 2, 2 weights.
                        views.saveLayout(services.getSettings().section("layout"));
                    }
                };
            }

            @NotNull
            @Override
            public LoggingInit createResetLayoutAction() {
                return new LoggingInit("Reset Layout") {
                    @Override
                    protected void execute() {
                        views.resetLayout();
                    }
                };
            }

            @NotNull
            @Override
            public LoggingInit createInspectLayoutAction() {
                return new LoggingInit("Inspect Layout") {
                    @Override
                    protected void execute() {
                        // The layout description goes to the same output consumer the runners
                        // write to.
                        output.accept(views.describeLayout());
                    }
                };
            }
        };
        final RunnerPopupPanelFactory runners = new RunnerPopupPanelFactory() {
            @NotNull
            @Override
            public ToolRegistry getTools() {
                return tools;
            }

            @NotNull
            @Override
            public Consumer<String> createOutputPanel(@NotNull String title) {
                // No separate panel is made: a header line such as "== Fetch" goes to the shared
                // output and the same consumer is returned, so all runners write into one pane.
                output.accept("== " + title);
                return output;
            }
        };
        final KnownRepositories knownRepositories = new KnownRepositories() {
            @NotNull
            @Override
            public List<LocalRepository> getRepositories() {
                // The views make and scan a repository's scanner only the first time it is asked
                // for, then return the kept ones.
                return views.getLocalRepositories(clients);
            }

            @NotNull
            @Override
            public LoggingInit createManageAction() {
                return new LoggingInit("Manage Repositories") {
                    @Override
                    protected void execute() {
                        // Opens the options window in main mode, passing true for both the
                        // git-window flag and restoring repositories.
                        windows.openOptionsWindow(WindowMode.main, true, true);
                    }
                };
            }

            @Override
            public void open(@NotNull Path repository) {
                // The lister's repository for the path is handed to the frame as a one-element
                // set, with both flags set.
                final Repository2 added = services.getSession().getRepoLister().getOrAdd(repository, true, null);
                frame.addRepositories(Set.of(added), true, true);
            }
        };
        final RepositorySink repositorySink = new RepositorySink() {
            @Override
            public void select(@NotNull LocalRepository repository, @NotNull Collection<ChangeRecord> changes) {
                // The change records are not used; selecting a repository only opens its path
                // through the known repositories.
                knownRepositories.open(repository.getPath());
            }

            @NotNull
            @Override
            public ConfigNode getFavorites() {
                return services.getSettings().section("favorites");
            }
        };
        // Add or Create: the dialog of the first commit's OpenRepositoryAction, over this window
        final OpenRepositoryAction addOrCreate = new OpenRepositoryAction(windows.context, services.getRecentRepositories(), windows,
                MenuItemRegistry.of(frame.getMenus().getMenuBar().getMenus()), () -> {
                    // Gathers the paths of the frame's repositories when the dialog asks, in an
                    // insertion-ordered set, so it sees what is open at that moment.
                    final Set<Path> paths = new java.util.LinkedHashSet<>();
                    frame.getRepositories().forEach(repository -> paths.add(repository.getPath()));
                    return paths;
                });
        final LoggingInit openAction = new LoggingInit(AddRepositoryTexts.title()) {
            @Override
            protected void execute() {
                addOrCreate.open(frame);
            }
        };
        // Each call builds a new action that opens the preferences at the executable page over
        // this window.
        final OptionsProvider options = () -> new LoggingInit(PreferencesTexts.title()) {
            @Override
            protected void execute() {
                services.getExternalTools().showPreferences(PreferencesPage.EXECUTABLE, frame.getUiContext());
            }
        };
        // With a file, its history opens in the default file-log mode; without one, the whole
        // repository opens in log mode.
        final LogPopupPanelFactory logs = (repository, file, branch) -> {
            if (file != null) {
                windows.openFileHistory(new GitLocation(new ClientRequest(repository), file), FileLogMode.DEFAULT, taskQueue::submit, frame::getUiContext);
            } else {
                windows.openPath(repository, WindowMode.log, true);
            }
        };
        // Every refresh ignores its arguments and rescans all repositories of the window through
        // views.refresh.
        final EventSink eventSink = new EventSink() {
            @Override
            public void refresh(boolean full, @NotNull Collection scopes, @NotNull RefreshMode mode, @Nullable Path path) {
                views.refresh();
            }

            /** No plug-in contributes actions to this program's windows. */
            @Override
            public void contributeActions(@NotNull java.util.function.BiConsumer<ActionKey, LoggingInit> registrar, @NotNull ActionBindings bindings) {
            }
        };
        // Unlike the snapshot of RepositoryTreeState, the repository and entries here come from
        // the views' current selection.
        final RepositoryState repoState = new RepositoryState() {
            @Nullable
            @Override
            public GitEnvironment getRepositoryInfo() {
                return views.getSelectedRepository();
            }

            @NotNull
            @Override
            public BranchSnapshot getSnapshot() {
                // The repository is captured when the snapshot is made, while getEntries below
                // reads the branch list on each call.
                final GitEnvironment repository = views.getSelectedRepository();
                return new BranchSnapshot() {
                    @NotNull
                    @Override
                    public GitEnvironment getRepository() {
                        return Assertions.notNull(repository);
                    }

                    @NotNull
                    @Override
                    public List<BranchItem> getBranches() {
                        return List.of();
                    }

                    @NotNull
                    @Override
                    public List getEntries() {
                        // A new list of the local set, which already drops group headers ending in
                        // a slash, so callers may change it.
                        return new ArrayList<>(views.getLocalSet());
                    }
                };
            }

            @NotNull
            @Override
            public RefSet getRefs(@NotNull RepositoryInfo info) {
                // Each ref with a commit id becomes a commit carrying only that id, an unknown
                // push state and the root's shallow flag; refs without an id are skipped, and no
                // HEAD entry is added.
                final RepoRoot root = info.getRoot();
                final RefDatabase store = root.getRefStore();
                final Map<RefName, Commit> refs = new LinkedHashMap<>();
                for (RefName ref : store.getRefs()) {
                    final CommitId id = store.getCommit(ref);
                    if (id != null) {
                        refs.put(ref, Commit.create(id, false, PushState.unknown, null, root.isShallow(), false));
                    }
                }
                return new RefSet(refs);
            }
        };
        // The method reference makes askCredentials the window's credential dialog; it returns the
        // user name and password, or null.
        final AuthenticationDialogFactory authentication = RepositoryWindowActions::askCredentials;
        final TextMergerService textMerger = new WindowTextMerger(views);
        // Each call builds a new checkable action whose check mark starts from the views' current
        // setting.
        final StagingManager staging = () -> new LoggingInit("Show Staged Files") {
            {
                setCheckable(true);
                setSelected(views.isShowStaged());
            }

            @Override
            protected void execute() {
                // Toggles the views' setting, which re-reads the file list, then takes the check
                // mark from the views so the two cannot drift apart.
                views.setShowStaged(!views.isShowStaged());
                setSelected(views.isShowStaged());
            }
        };
        // The band id is ignored: every action given to any band goes onto the frame's one
        // toolbar.
        final BandManager bands = id -> (key, action) -> frame.addToolbarAction(key, action);
        // selectRepository answers false when the window does not show the path.
        final NodeSelector nodeSelector = views::selectRepository;
        final AppEnvironment env = new AppEnvironment(services, new SwtActionDialogs());
        frame.createModelOwner(windowServices, context);
        // The views object fills several of the constructor's roles, as it implements the list
        // view, preferences, event source and mode interfaces.
        final ActionRegistry registry = new ActionRegistry(context, state, selection, new ActionSet(), windowServices, runners, repositorySink, authentication, options,
                knownRepositories, textMerger, env, new StashStore(clients), views, views, uiConfig, openAction, commandRunner, eventSink, repoState,
                logs, jobRunner, services.getQcSupport(), nodeSelector, bands, staging);
        // The main menu's items that the registry's constructor leaves unbound.
        MainMenuActions.register(registry, selection, context, env.getDialogs());
        // the Pull Requests menu, on the review database kept in the repository
        PullRequestMenuActions.register(registry, selection, context, env.getDialogs());
        // the Remote > Integrations menu, on the accounts of hosting-providers.yml
        IntegrationMenuActions.register(registry, context, env.getDialogs());
        // Help and view items refresh through the same views.refresh the job runner uses.
        MainMenuActions.registerHelpAndView(registry, context, env.getDialogs(), views::refresh);
        // The changes items read and write the view section that showChanges and diff read for
        // compare mode and side swapping, then reload the shown diff.
        MainMenuActions.registerChangesView(registry, services.getSettings().section("view"), views::reloadChanges);
        // Window items open repositories through the same open as the known-repositories adapter
        // and attach to the frame's menu bar.
        MainMenuActions.registerWindowItems(registry, views, selection, context, env.getDialogs(), knownRepositories::open, frame.getMenus().getMenuBar(), frame);
        // the stash list below the branches, with its context menu (apply, drop)
        new StashListView(views, context, clients);
        // Installs the outgoing view's commit menu on the views with the window's context.
        OutgoingCommitsMenu.install(views, context);
        // the pull requests of the hosting providers below the branches, their commit actions in the commit list's menu
        new PullRequestListView(views, services, repoState, jobRunner, frame.getUiContext());
        // The registry returned already has all items above bound; the views keep the stash and
        // pull-request lists.
        return registry;
    }

    /**
     * A dialog over the window asking for the user name and password of the URL.
     */
    @Nullable
    private static String[] askCredentials(@NotNull String url, @Nullable String user, @NotNull UiContext uiContext) {
        // Off the UI thread the dialog cannot be built, so the same call is rerun synchronously on
        // the application thread and its result is returned.
        if (!ApplicationThread.isCurrent()) {
            return ApplicationThread.syncCall(() -> askCredentials(url, user, uiContext), null);
        }
        // The window's shell is the parent only when the context carries one that is not disposed;
        // otherwise the dialog is a top-level shell on the current display.
        final Shell parent = uiContext instanceof ShellContext context && !context.getShell().isDisposed() ? context.getShell() : null;
        final Shell dialog = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL)
                : new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        dialog.setText("Authentication");
        dialog.setLayout(new GridLayout(2, false));
        final Label title = new Label(dialog, SWT.WRAP);
        title.setText("Credentials for " + url);
        title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        new Label(dialog, SWT.NONE).setText("User name:");
        final Text userText = new Text(dialog, SWT.SINGLE | SWT.BORDER);
        userText.setText(user != null ? user : "");
        userText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(dialog, SWT.NONE).setText("Password:");
        final Text passwordText = new Text(dialog, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // A one-element array lets the OK listener's lambda store the answer while the variable
        // stays effectively final.
        final String[][] result = new String[1][];
        final Button ok = new Button(dialog, SWT.PUSH);
        ok.setText("OK");
        // OK keeps both fields' text and closes; Cancel or closing the window leaves the result
        // null.
        ok.addListener(SWT.Selection, event -> {
            result[0] = new String[]{userText.getText(), passwordText.getText()};
            dialog.close();
        });
        final Button cancel = new Button(dialog, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addListener(SWT.Selection, event -> dialog.close());
        // Enter in either field presses OK.
        dialog.setDefaultButton(ok);
        dialog.pack();
        dialog.open();
        // The local event loop blocks this call, dispatching events until the dialog is disposed,
        // so the answer is ready on return.
        while (!dialog.isDisposed()) {
            if (!dialog.getDisplay().readAndDispatch()) {
                dialog.getDisplay().sleep();
            }
        }
        // Either the user name and password, in that order, or null when the dialog was cancelled.
        return result[0];
    }

    /**
     * How the window's changes view shows changes: compact or expanded, with or without
     * whitespace changes, kept in the preferences.
     */
    private static final class WindowTextMerger implements TextMergerService {
        private final RepositoryWindowViews views;
        /**
         * Copy-on-write, so a listener may be added while changed is iterating.
         */
        private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
        @Nullable
        private PreferenceStore preferences;
        @Nullable
        private String compactKey;

        WindowTextMerger(@NotNull RepositoryWindowViews views) {
            this.views = views;
        }

        @Override
        public void addListener(@NotNull Runnable listener) {
            listeners.add(listener);
        }

        @Override
        public void registerOption(@NotNull String key, @NotNull PreferenceStore preferences, @NotNull ActionBindings bindings, @NotNull ActionSet actionSet) {
            this.preferences = preferences;
            // The key is kept for the compact actions to write later; the two reads agree only
            // when a value is stored, e.g. none stored gives false versus true, so null and 3
            // context lines, while a stored true gives true.
            this.compactKey = key;
            // not chosen yet (no stored value gives both defaults): the usual context lines
            views.setCompactChanges(preferences.getBoolean(key, false) == preferences.getBoolean(key, true) ? preferences.getBoolean(key, false) : null);
        }

        /**
         * Tells the listeners after each option change so the actions' states can follow.
         */
        private void changed() {
            for (Runnable listener : listeners) {
                listener.run();
            }
        }

        @NotNull
        private LoggingInit compactAction(@NotNull String name, boolean compact) {
            return new LoggingInit(name) {
                @Override
                protected void execute() {
                    if (preferences != null && compactKey != null) {
                        preferences.putBoolean(compactKey, compact);
                    }
                    views.setCompactChanges(compact);
                    changed();
                }
            };
        }

        @NotNull
        @Override
        public LoggingInit createCompactAction() {
            return compactAction("Compact Changes", true);
        }

        @NotNull
        @Override
        public LoggingInit createExpandAction() {
            return compactAction("Expand Changes", false);
        }

        @NotNull
        @Override
        public LoggingInit createWhitespaceAction() {
            // The whitespace option lives only in the views and is not stored in the preferences.
            return new LoggingInit("Ignore Whitespace") {
                {
                    setCheckable(true);
                }

                @Override
                protected void execute() {
                    // Flips the views' option, which redraws the diff, then sets the check mark
                    // from the views' new value.
                    views.setIgnoreWhitespace(!views.isIgnoreWhitespace());
                    setSelected(views.isIgnoreWhitespace());
                    changed();
                }
            };
        }
    }
}

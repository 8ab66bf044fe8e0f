package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.Accelerators;
import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.StartupSession;
import com.miratra.norterex.UpdateState;

/**
 * The application-wide services of the running program, taken from the {@link NorteRexApp} and
 * its settings session: settings of preferences.yml (a change saves them), tools, key bindings,
 * notices, the window manager and the background runners.
 */
public final class AppServiceLocator implements ServiceLocator {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.services");

    private final NorteRexApp app;
    private final RepositorySelectionModel selectionModel = new RepositorySelectionModel();
    private final StartupSession session;
    private final LicenseManager licenseManager;
    private final UpdateState updateState;
    private final TriggerWatcher triggerWatcher;
    private final OutputController outputController;
    private final SelectionContext settingsListeners = new SelectionContext();
    private final TaskRunner taskRunner = new TaskRunner();
    private final Executor executor = runnable -> {
        final Thread thread = new Thread(runnable, "Command");
        thread.setDaemon(true);
        thread.start();
    };
    private final DialogSettings dialogSettings = new DialogSettings();
    private final NotesStore notesStore = new NotesStore();
    private final Map<Path, Lock> repositoryLocks = new LinkedHashMap<>();
    private final Map<Path, RepositoryConfig> repositoryConfigs = new LinkedHashMap<>();
    private final Clock clock = new Clock() {
    };
    /** The app's options, which also know the text component settings of preferences.yml. */
    private final Options options = new Options() {
        @Override
        public void execute(@NotNull Runnable runnable) {
            app.getOptions().execute(runnable);
        }

        @Override
        public @NotNull ConfigNode getTextSettings() {
            return getSettings().section("textcomponents");
        }

        /** The JIRA lookup's settings while the licence covers the feature (a professional one, or a tier that covers it). */
        @Override
        public @Nullable JiraSettings getJiraSettings() {
            final LicenseInfo licence = getLicenseManager().getLicenseInfo();
            return !licence.isRestricted() || LicenseTier.covers(getSession().getContext().getLicenseTier(), licence) ? new JiraSettings() {
            } : null;
        }
    };
    private final ViewFactory viewFactory = new ViewFactory() {
        @Override
        public void execute(@NotNull Runnable runnable) {
            getOptions().execute(runnable);
        }
    };
    private ConfigNode settings;
    private ToolRegistry toolRegistry;
    private RepositoryDetailsCache repositoryDetails;
    private TextViewerRegistry textViewerRegistry;
    private Accelerators keyBindings;
    private RecentRepositories recentRepositories;
    private HostingProviders hostingProviders;

    public AppServiceLocator(@NotNull NorteRexApp app, @NotNull LicenseManager licenseManager, @NotNull UpdateState updateState,
                             @NotNull TriggerWatcher triggerWatcher) {
        this.app = app;
        this.session = app.getSession();
        this.licenseManager = licenseManager;
        this.updateState = updateState;
        this.triggerWatcher = triggerWatcher;
        this.outputController = app.getOutputController();
    }

    /**
     * No startup state is kept for the running program.
     */
    @Override
    public @Nullable StartupState getApplicationState() {
        return null;
    }

    @Override
    public @NotNull MenuActions getCommandRegistry() {
        return app.getMenuActions();
    }

    @Override
    public @NotNull ConfigFile getConfigFile() {
        return session.getLayoutSettings().getConfigFile();
    }

    /**
     * The root of preferences.yml; a change writes the settings.
     */
    @Override
    public synchronized @NotNull ConfigNode getSettings() {
        if (settings == null) {
            final Map<String, Object> holder = new LinkedHashMap<>();
            holder.put("root", session.getPreferenceMap());
            settings = new ConfigNode(holder, "root", () -> session.writeSettings(true));
        }
        return settings;
    }

    /**
     * The root of the default preferences.yml the program ships with.
     */
    @Override
    public @NotNull ConfigNode getDefaultSettings() {
        try {
            return YamlMerger.read(app.getApplication().getDefaultsDir().resolve("preferences.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public @NotNull ThemeManager getThemeManager() {
        return session.getContext().getThemeManager();
    }

    @Override
    public @NotNull MessageQueue getNotificationCenter() {
        return app.getMessageQueue();
    }

    /**
     * Commit headers show no picture: the program has no picture service.
     */
    @Override
    public @NotNull HeaderImageProvider getHeaderImageProvider() {
        return new HeaderImageProvider() {
            @Override
            public @Nullable org.eclipse.swt.graphics.Image getDefaultImage() {
                return null;
            }

            @Override
            public @NotNull HeaderImageLoader createLoader(@NotNull org.eclipse.swt.widgets.Control control, @NotNull java.util.function.Consumer<Object> callback) {
                return header -> callback.accept(new HeaderImage(null, null));
            }
        };
    }

    @Override
    public @NotNull WindowHost getViewRegistry() {
        return app.getWindowHost();
    }

    @Override
    public @NotNull SelectionContext getSelectionContext() {
        return settingsListeners;
    }

    @Override
    public @NotNull TriggerWatcher getTriggerWatcher() {
        return triggerWatcher;
    }

    @Override
    public @NotNull UpdateState getUpdateChecker() {
        return updateState;
    }

    @Override
    public @NotNull Executor getCommandExecutor() {
        return executor;
    }

    @Override
    public @NotNull RepoLister getRepositoryRegistry() {
        return session.getRepoLister();
    }

    @Override
    public @NotNull Options getOptions() {
        return options;
    }

    @Override
    public synchronized @NotNull TextViewerRegistry getTextViewerRegistry() {
        if (textViewerRegistry == null) {
            textViewerRegistry = new TextViewerRegistry(getOptions());
        }
        return textViewerRegistry;
    }

    @Override
    public @NotNull TaskRunner getTaskScheduler() {
        return taskRunner;
    }

    /**
     * View options are kept in preferences.yml, in the section "views".
     */
    @Override
    public @NotNull ViewContext2 getSecondaryViewContext() {
        final ConfigNode views = getSettings().section("views");
        return () -> views;
    }

    /**
     * The key bindings of accelerators.yml in the settings directory, read at the first call;
     * problems reading the file are logged.
     */
    @Override
    public synchronized @NotNull Accelerators getKeyBindings() {
        if (keyBindings == null) {
            final Set<Object> problems = new HashSet<>();
            keyBindings = Accelerators.load(app.getApplication().getSettingsDir(), YamlMerger::read, problems);
            for (Object problem : problems) {
                LOG.warn("accelerators.yml: " + problem);
            }
        }
        return keyBindings;
    }

    @Override
    public @NotNull UrlValidator getWindowManager() {
        return app.getWindowManager();
    }

    @Override
    public @NotNull MessageQueue getMessageQueue() {
        return app.getMessageQueue();
    }

    @Override
    public @NotNull ViewFactory getViewFactory() {
        return viewFactory;
    }

    /**
     * Actions work on a repository window's tree and view state, so each window has its own
     * context ({@link ActionContext2}); the application has none.
     */
    @Override
    public @NotNull ActionContext getActionContext() {
        throw new IllegalStateException("actions run in a repository window's context");
    }

    /**
     * The repository details of repository-cache in the settings directory, read at the first
     * call; a change is written back in the background.
     */
    @Override
    public synchronized @NotNull RepositoryDetailsProvider getRepositoryDetails() {
        if (repositoryDetails == null) {
            repositoryDetails = RepositoryDetailsCache.open(app.getApplication().getSettingsDir(), () -> executor.execute(() -> repositoryDetails.save(true)));
        }
        return repositoryDetails;
    }

    /**
     * The tools of tools.yml in the settings directory, read at the first call, with the
     * variables the program gives every tool: the git executable, its directory and the
     * installation directory.
     */
    @Override
    public synchronized @NotNull ToolRegistry getToolRegistry() {
        if (toolRegistry == null) {
            toolRegistry = ToolRegistry.create(app.getApplication().getSettingsDir(), ConfigOptions.DEFAULT, Collections.emptySet());
            final Map<String, String> variables = new LinkedHashMap<>();
            final Path git = getGitSettings().getGitExecutable();
            if (git != null) {
                variables.put(ToolRegistry.GIT_TOOL.getName(), git.toString());
                variables.put(ToolRegistry.GIT_DIR.getName(), git.toAbsolutePath().getParent().toString());
            }
            variables.put(ToolRegistry.NORTEREX_DIR.getName(), InstallInfo.getInstallDir().toString());
            toolRegistry.setSource(new ToolSource(variables));
        }
        return toolRegistry;
    }

    @Override
    public @NotNull OutputController getCommandHistory() {
        return outputController;
    }

    @Override
    public @NotNull GitSettings getGitSettings() {
        return session.getContext().getGitSettings();
    }

    @Override
    public @NotNull ClientEnvironment openEnvironment(@NotNull GitEnvironment environment, @NotNull UiContext uiContext) {
        final FileOps executor = getCommandLauncher();
        return new ClientFactory(new RepositoryHandleFactory(environment.getPath()), executor, new CachedConfigLookup(() -> executor))
                .createClientEnvironment(environment);
    }

    @Override
    public @NotNull SelectionContext getHistoryModel() {
        return settingsListeners;
    }

    @Override
    public @NotNull LicenseManager getLicenseManager() {
        return licenseManager;
    }

    @Override
    public @NotNull Executor getExecutor() {
        return executor;
    }

    @Override
    public @NotNull ConfigStore getConfigStore() {
        return this::getSettings;
    }

    @Override
    public @NotNull ViewContext2 getPreferences() {
        return getSecondaryViewContext();
    }

    /**
     * The integration is switched in preferences.yml ("hosting.enabled", on unless set); comment
     * dates use the locale's date and time format; comment dialogs keep their sizes while the
     * program runs.
     */
    @Override
    public @NotNull HostingPreferences getIssueTracker() {
        return new HostingPreferences() {
            @Override
            public @NotNull HostingProviderPreference getHostingSettings() {
                return new HostingProviderPreference() {
                    @Override
                    public boolean isEnabled() {
                        return getSettings().section("hosting").getBoolean("enabled", true);
                    }

                    @Override
                    public void setEnabled(boolean enabled) {
                        getSettings().section("hosting").put("enabled", enabled);
                    }
                };
            }

            @Override
            public @NotNull Display getDisplaySettings() {
                return () -> DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            }

            @Override
            public @NotNull Comments getCommentSettings() {
                return () -> () -> dialogSettings;
            }

            @Override
            public @NotNull HostingProviders getAccounts() {
                return getHostingProviders();
            }
        };
    }

    /**
     * Reviews are available while the hosting integration is on; they use the same date format
     * and dialog sizes as the hosting providers.
     */
    @Override
    public @NotNull ReviewContext getReviewService() {
        final HostingPreferences hosting = getIssueTracker();
        return new ReviewContext() {
            @Override
            public @NotNull Availability getAvailability() {
                return () -> hosting.getHostingSettings().isEnabled();
            }

            @Override
            public @NotNull Formats getFormats() {
                return () -> hosting.getDisplaySettings().getDateFormat();
            }

            @Override
            public @NotNull Dialogs getDialogs() {
                return () -> () -> dialogSettings;
            }

            @Override
            public @NotNull RenderContext getRendering() {
                return new RenderContext();
            }
        };
    }

    @Override
    public @NotNull NotesStore getStatusTracker() {
        return notesStore;
    }

    @Override
    public @NotNull BackgroundTasks getBackgroundTasks() {
        return app.getBackgroundTasks();
    }

    @Override
    public @NotNull ToolRegistry getToolsConfig() {
        return getToolRegistry();
    }

    /**
     * Each handle detects its file system from its own directory.
     */
    @Override
    public @NotNull HandleSource getFileWatcher() {
        return new HandleSource() {
            @Override
            public @NotNull RepositoryBase create(@NotNull Path repoDir) {
                return new RepositoryHandleFactory(repoDir).create(repoDir);
            }

            @Override
            public void dispose(@NotNull RepositoryBase repository) {
                new RepositoryHandleFactory(repository.getPath()).dispose(repository);
            }
        };
    }

    @Override
    public @NotNull Clock getPreferences2() {
        return clock;
    }

    @Override
    public @NotNull RepoLister getRepositoryManager() {
        return session.getRepoLister();
    }

    /**
     * The same repository manager as {@link #getRepositoryManager()}.
     */
    @Override
    public @NotNull RepoLister getRootSelectionSupport() {
        return session.getRepoLister();
    }

    @Override
    public @NotNull StartupSession getSession() {
        return session;
    }

    @Override
    public @NotNull ShellDispatcher getWindowFactory() {
        return getWindowManager();
    }

    /** Git commands get the "name=value" options of the git settings as "-c" config values. */
    @Override
    public @NotNull FileOps getCommandLauncher() {
        final GitSettings gitSettings = getGitSettings();
        return new FileOps(gitSettings.getGitExecutable(), getOptions(), (workingDirectory, inherit, password) -> new CommandEnvironment() {
            @Override
            public void applyEnvironment(@NotNull Map<String, String> values) {
            }

            @Override
            public void collectConfig(@NotNull Map<String, String> config) {
                for (String option : gitSettings.getGitOptions()) {
                    final int separator = option.indexOf('=');
                    if (separator > 0) {
                        config.put(option.substring(0, separator), option.substring(separator + 1));
                    }
                }
            }

            @Override
            public CommitFilter filter(@NotNull CommitFilter filter) {
                return filter;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void complete(@NotNull ProcessFailure failure) {
            }
        }, CommandListener.INSTANCE);
    }

    @Override
    public @NotNull SetupCheck getExternalTools() {
        return app.getRemoteVersionTarget();
    }

    @Override
    public @NotNull LicenseSource getRegistration() {
        return app.getLicenseHolder();
    }

    @Override
    public @NotNull CommandContext createCommandContext(boolean interactive, @NotNull UiContext uiContext) {
        return new CommandContext(interactive, uiContext);
    }

    /**
     * Locks are kept by repository directory for as long as the program runs.
     */
    @Override
    public synchronized @NotNull Lock getRepositoryLock(@NotNull RepositoryLocation location) {
        return repositoryLocks.computeIfAbsent(location.getPath(), path -> new ReentrantLock());
    }

    /**
     * Kept by repository directory for as long as the program runs.
     */
    @Override
    public synchronized @NotNull RepositoryConfig getRepositoryConfig(@NotNull RepositoryLocation location) {
        return repositoryConfigs.computeIfAbsent(location.getPath(), path -> new RepositoryConfig());
    }

    /**
     * Kept in preferences.yml, in the section "recentRepositories".
     */
    @Override
    public synchronized @NotNull RecentRepositories getRecentRepositories() {
        if (recentRepositories == null) {
            recentRepositories = new RecentRepositories(getSettings().section("recentRepositories"));
        }
        return recentRepositories;
    }

    /**
     * Git runs with the session's git settings; watched repositories' config is looked up with
     * the command launcher, dates use the hosting providers' format.
     */
    @Override
    public @NotNull AppModel getModel() {
        final AppModel.Settings settings = new AppModel.Settings() {
            @Override
            public @NotNull RepositorySettings getWatchSettings() {
                return new GitFileSystem(new CachedConfigLookup(AppServiceLocator.this::getCommandLauncher));
            }

            @Override
            public @NotNull HostingPreferences.Display getDisplaySettings() {
                return getIssueTracker().getDisplaySettings();
            }
        };
        final AppModel.Repositories repositories = new AppModel.Repositories() {
            @Override
            public @NotNull GitSettings getRepositoryConfig() {
                return getGitSettings();
            }

            @Override
            public @NotNull AppModel.Settings getSettings() {
                return settings;
            }

            /** Git-Flow support is on unless "enabled" of the section "gitflow" of preferences.yml is false. */
            @Override
            public boolean isActive() {
                return AppServiceLocator.this.getSettings().section("gitflow").getBoolean("enabled", true);
            }

            /** The program-wide model shows no branches of its own; each window lists its repository's. */
            @Override
            public @NotNull List<BranchItem> getBranches() {
                return Collections.emptyList();
            }
        };
        return new AppModel() {
            @Override
            public @NotNull Repositories getRepositories() {
                return repositories;
            }

            @Override
            public @Nullable StartupState getStartupState() {
                return getApplicationState();
            }

            @Override
            public @NotNull HostingProviders getHostingSettings() {
                return getHostingProviders();
            }

            @Override
            public @NotNull ToolRegistry getTools() {
                return getToolRegistry();
            }

            /** The refs belong to a repository window's repository; the application has none. */
            @Override
            public @NotNull RefStore getRefStore() {
                throw new IllegalStateException("refs belong to a repository window");
            }

            @Override
            public @NotNull RemoteTracking getRemoteConfig() {
                throw new IllegalStateException("remotes belong to a repository window");
            }

            @Override
            public @NotNull Credentials getCredentials() {
                throw new IllegalStateException("credentials belong to a repository window");
            }

            @Override
            public @NotNull Toolbar2 getToolbarSettings() {
                throw new IllegalStateException("a tool bar belongs to a repository window");
            }
        };
    }

    /**
     * The "providers" of hosting-providers.yml in the settings directory, read at the first call;
     * none when the file is missing or can't be read (the problem is logged).
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized @NotNull HostingProviders getHostingProviders() {
        if (hostingProviders == null) {
            final List<ConfigEntry> entries = new ArrayList<>();
            final Path file = app.getApplication().getSettingsDir().resolve("hosting-providers.yml");
            if (Files.isRegularFile(file)) {
                try {
                    if (YamlMerger.read(file).get("providers") instanceof List<?> providers) {
                        for (Object provider : providers) {
                            if (provider instanceof Map<?, ?> values) {
                                entries.add(new ConfigEntry((Map<String, Object>) values));
                            }
                        }
                    }
                } catch (IOException e) {
                    LOG.warn("hosting-providers.yml: " + e.getMessage());
                }
            }
            hostingProviders = new HostingProviders(entries);
        }
        return hostingProviders;
    }

    @Override
    public @NotNull MenuActions getActionRegistry() {
        return app.getActionRegistry();
    }

    @Override
    public @NotNull RepositorySelectionModel getSelectionModel() {
        return selectionModel;
    }

    /**
     * Whitespace counts unless "ignoreWhitespace" of the section "diff" of preferences.yml is set.
     */
    @Override
    public @NotNull DiffSettings getDiffSettings() {
        return new DiffSettings(getSettings().section("diff").getBoolean("ignoreWhitespace", false));
    }

    /**
     * The settings are the session's; they are not asked from the user here.
     */
    @Override
    public @NotNull GitStorage getStorage() {
        return new GitStorage() {
            @Override
            public @NotNull GitSettings getGitSettings(boolean interactive, @NotNull UiContext uiContext) {
                return AppServiceLocator.this.getGitSettings();
            }

            @Override
            public @NotNull ClientEnvironment openEnvironment(@NotNull GitEnvironment environment, @NotNull UiContext uiContext) {
                return AppServiceLocator.this.openEnvironment(environment, uiContext);
            }

            @Override
            public @NotNull FileOps getGitExecutor() {
                return AppServiceLocator.this.getCommandLauncher();
            }
        };
    }
}

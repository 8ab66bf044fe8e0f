package com.miratra.norterex;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.AppDirectories;
import com.miratra.sc.application.AppServices;
import norterex.ApplicationThread;
import norterex.DebugLogController;
import norterex.LicenseManager;
import norterex.LicenseSource;
import norterex.LicenseState;
import norterex.LicenseValidator;
import norterex.LogFactory;
import norterex.Logger2;
import norterex.MessageQueue;
import norterex.Options;
import norterex.OutputController;
import norterex.PreferenceStore2;
import norterex.RepositoryPathResolver;
import norterex.RepositoryWindowOpener;
import norterex.SetupState;
import norterex.StartupHandler;
import norterex.TriggerWatcher;
import norterex.UrlValidator;
import norterex.CloneRequestHandler;
import norterex.ServiceLocator;
import norterex.AppServiceLocator;
import norterex.WindowHost;
import norterex.YamlMerger;
import norterex.AppEnv;
import norterex.BackgroundTasks;
import norterex.LicenseInfo;
import norterex.MenuActions;
import norterex.PreferencesPage;
import norterex.PreferencesDialog;
import norterex.AvatarCache;
import norterex.ProductInfo;
import norterex.RepoSource;
import norterex.RepositoryRef;
import norterex.RepositoryRefProvider;
import norterex.SetupCheck;
import norterex.ShellDispatcher;
import norterex.UiContext;
import norterex.ToolRegistry;

/**
 * The running application behind the licence gate: holds what the launcher set up (settings
 * session, notification centre, licence objects, background executor) and the window manager,
 * which opens the repository windows and serves the command-server handlers.
 */
public final class NorteRexApp
{
	private static final Logger2 LOG = LogFactory.getLogger("norterex.app");

	private final AppDirectories application;
	private final LicenseSource licenseSource;
	private final LicenseManager licenseManager;
	private final LicenseValidator licenseValidator;
	private final PreferenceStore2 defaultSettings;
	private final StartupSession session;
	private final MessageQueue messageQueue;
	private final int commandServerPort;
	private final Map environment;
	private final Options options;
	private final TriggerWatcher triggerWatcher;
	private final UpdateState updateState;
	private final AppServices services;
	private final Display display;
	private final OutputController outputController;
	private final DebugLogController debugLogController;
	private final WindowHost windowHost = new WindowHost();
	private final RepositoryPathResolver pathResolver = new RepositoryPathResolver();
	private final UrlValidator windowManager;
	private final ServiceLocator serviceLocator;
	private final RepositoryRef repositoryRef = new RepositoryRef(null, ProductInfo.getName());
	private final BackgroundTasks backgroundTasks = new BackgroundTasks();
	private final RepoSource repoSource = new RepoSource();
	private final MenuActions menuActions = new MenuActions();
	private UiConfig uiConfig;
	private Boolean updaterResult;

	/**
	 * commandServerPort is -1 without a command server; environment holds the shell environment
	 * detected on macOS (else empty).
	 */
	public NorteRexApp(@NotNull AppDirectories application, @NotNull LicenseSource licenseSource, @NotNull LicenseManager licenseManager, @NotNull LicenseValidator licenseValidator, @NotNull PreferenceStore2 defaultSettings, @NotNull StartupSession session, @NotNull MessageQueue messageQueue, int commandServerPort, @NotNull Map environment, @NotNull Options options, @NotNull TriggerWatcher triggerWatcher, @NotNull UpdateState updateState, @NotNull AppServices services, @NotNull Display display)
	{
		this.application = application;
		this.licenseSource = licenseSource;
		this.licenseManager = licenseManager;
		this.licenseValidator = licenseValidator;
		this.defaultSettings = defaultSettings;
		this.session = session;
		this.messageQueue = messageQueue;
		this.commandServerPort = commandServerPort;
		this.environment = environment;
		this.options = options;
		this.triggerWatcher = triggerWatcher;
		this.updateState = updateState;
		this.services = services;
		this.display = display;
		outputController = new OutputController(defaultSettings);
		debugLogController = new DebugLogController();
		serviceLocator = new AppServiceLocator(this, licenseManager, updateState, triggerWatcher);
		// last: the window manager reads the services above
		windowManager = new UrlValidator(this, new SetupState());
	}

	@NotNull
	public AppDirectories getApplication()
	{
		return application;
	}

	@NotNull
	public StartupSession getSession()
	{
		return session;
	}

	@NotNull
	public MessageQueue getMessageQueue()
	{
		return messageQueue;
	}

	@NotNull
	public OutputController getOutputController()
	{
		return outputController;
	}

	@NotNull
	public DebugLogController getDebugLogController()
	{
		return debugLogController;
	}

	/**
	 * The toolbars and filters of ui-config.yml in the settings directory, loaded at the first call;
	 * problems reading the file are logged.
	 */
	@NotNull
	public synchronized UiConfig getUiConfig()
	{
		if (uiConfig == null) {
			final Set<Object> problems = new HashSet<>();
			uiConfig = UiConfig.load(application.getSettingsDir(), YamlMerger::read, problems);
			for (Object problem : problems) {
				LOG.warn("ui-config.yml: " + problem);
			}
		}
		return uiConfig;
	}

	/**
	 * Holds the open top-level views; the window manager finds its windows there.
	 */
	@NotNull
	public WindowHost getWindowHost()
	{
		return windowHost;
	}

	/**
	 * Resolves the paths of a start or of the command server to their repositories.
	 */
	@NotNull
	public RepositoryPathResolver getPathResolver()
	{
		return pathResolver;
	}

	@NotNull
	public LicenseState getLicenseState()
	{
		return new LicenseState(licenseSource);
	}

	@NotNull
	public Options getOptions()
	{
		return options;
	}

	@NotNull
	public UrlValidator getWindowManager()
	{
		return windowManager;
	}

	/**
	 * The window manager as the opener of file logs and blames that the open tasks hand on.
	 */
	@NotNull
	public UrlValidator getCommandFilter()
	{
		return windowManager;
	}

	/**
	 * Acts on the clone links the window manager is asked to open.
	 */
	@NotNull
	public CloneRequestHandler getDetailsController()
	{
		return new CloneRequestHandler(this);
	}

	/**
	 * The application-wide services the log windows and open tasks work with.
	 */
	@NotNull
	public ServiceLocator getRepositoryProvider()
	{
		return serviceLocator;
	}

	/**
	 * The window manager's side that opens a start's or a second start's target.
	 */
	@NotNull
	public StartupHandler getWindowHandler()
	{
		return windowManager;
	}

	/**
	 * The window manager's side that opens repositories by path.
	 */
	@NotNull
	public RepositoryWindowOpener getRepositoryHandler()
	{
		return windowManager;
	}

	/**
	 * Ends the program: disposing the UI thread ends the launcher's event loop.
	 */
	@NotNull
	public Runnable getShutdownHandler()
	{
		return () -> ApplicationThread.asyncExec(ApplicationThread::dispose);
	}


	@NotNull
	public LicenseSource getLicenseHolder()
	{
		return licenseSource;
	}



	/**
	 * The updater's result from this start: null without an update, else whether it succeeded.
	 */
	public void setUpdaterResult(@Nullable Boolean updaterResult)
	{
		this.updaterResult = updaterResult;
	}

	/**
	 * The coordinator of updates, working on the background executor.
	 */
	@NotNull
	public Options getUpdateDir()
	{
		return options;
	}


	/**
	 * The app-wide repository reference (recent repositories, "don't show again" flags); the
	 * command server's registry waits for it.
	 */
	@NotNull
	public RepositoryRefProvider getRepositoryModel()
	{
		return () -> repositoryRef;
	}

	@NotNull
	public BackgroundTasks getBackgroundTasks()
	{
		return backgroundTasks;
	}

	@NotNull
	public RepoSource getRepoSource()
	{
		return repoSource;
	}

	/**
	 * The actions of the application menu and the tray.
	 */
	@NotNull
	public MenuActions getActionRegistry()
	{
		return menuActions;
	}

	@NotNull
	public MenuActions getMenuActions()
	{
		return menuActions;
	}

	/**
	 * A click on the tray icon brings up a window.
	 */
	@NotNull
	public Runnable getTrayHandler()
	{
		return () -> ShellDispatcher.dispatch(windowManager, null);
	}

	/**
	 * The primary action of the tray icon's menu: it brings up a window, as a click on the icon does.
	 */
	@NotNull
	public WindowAction getActionHandler()
	{
		return uiContext -> getTrayHandler().run();
	}

	/**
	 * An action run for the window a UI context stands for.
	 */
	public interface WindowAction
	{
		void perform(@NotNull UiContext uiContext);
	}

	/**
	 * The configured external tools.
	 */
	@NotNull
	public ToolRegistry getTools()
	{
		return serviceLocator.getToolRegistry();
	}

	/**
	 * How this process was launched, for the coordinator of updates: mode 0 is a start by the
	 * user (the only kind the launcher makes).
	 */
	@NotNull
	public LaunchInfo getLaunchOptions()
	{
		return new LaunchInfo(0);
	}

	public record LaunchInfo(int getMode)
	{
	}

	/**
	 * What start-up checks use: running once the UI is up, and the preferences.
	 */
	@NotNull
	public SetupCheck getRemoteVersionTarget()
	{
		return new SetupCheck()
		{
			@Override
			public void runWhenReady(@NotNull Runnable runnable)
			{
				ApplicationThread.asyncExec(runnable);
			}

			@Override
			public void showPreferences(@NotNull PreferencesPage page, @NotNull UiContext uiContext)
			{
				// Neither page a notice asks for (the executable, hosting providers) has a tab of
				// its own yet, so the dialog opens on its first page.
				ApplicationThread.asyncExec(() -> new PreferencesDialog(serviceLocator.getSettings(),
						new AvatarCache(getApplication().getSettingsDir().resolve("avatars")), 0, uiContext).open());
			}
		};
	}

	/**
	 * The update check's query: version, build and licence kind.
	 */
	@NotNull
	public static Map<String, String> createUpdateInfo(@NotNull LicenseInfo licenseInfo, @NotNull AppContext appContext, @NotNull UpdateState updateState)
	{
		final Map<String, String> info = new java.util.LinkedHashMap<>();
		info.put("version", AppEnv.getInstance().getVersionName());
		info.put("build", String.valueOf(AppEnv.getInstance().getBuild()));
		info.put("license", licenseInfo.isProfessional() ? "professional" : licenseInfo.isFreeLicense() ? "free" : licenseInfo.isEvaluation() ? "evaluation" : "other");
		return info;
	}

	/**
	 * The environment the update check reports: the operating system and whether a command
	 * server runs (port -1: none); extra adds more entries.
	 */
	@NotNull
	public static Map<String, String> createEnvironment(@NotNull AppDirectories appDirs, int commandServerPort, @Nullable Map<String, String> extra)
	{
		final Map<String, String> env = new java.util.LinkedHashMap<>();
		env.put("os", System.getProperty("os.name"));
		env.put("commandServer", String.valueOf(commandServerPort >= 0));
		if (extra != null)
		{
			env.putAll(extra);
		}
		return env;
	}

	/**
	 * Shutdown: stops the file monitor.
	 */
	public void runBackgroundJobs()
	{
		triggerWatcher.close();
	}

	/**
	 * Run on the UI thread at shutdown: closes the background task list.
	 */
	@NotNull
	public Runnable getDisplayJob()
	{
		return () -> LOG.info("display disposed");
	}

}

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
import norterex.WindowHost;
import norterex.YamlMerger;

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

}

/*
 * Starts a desktop application for Git and SVN repositories. Command-line options are parsed
 * first, then the settings directory is prepared (created, seeded from defaults, migrated from
 * older folders and patched from a defaults list) and logging is set up. After that, execute
 * either handles a request that needs no GUI or calls launchGui. launchGui builds the SWT display
 * and splash, then queues launchMainInstance. That method either forwards the open request to a
 * running instance through the command server and exits, or becomes the main instance and opens
 * windows. parseCwdOption must run before any path is resolved, and prepareSettings must fill
 * defaultSettings before launchGui reads it.
 */
package com.miratra.norterex;

import com.jcraft.jsch.JSch;
import com.miratra.dvcs.transport.ssh.SshLogging;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;
import com.miratra.io.EnvParseException;
import com.miratra.io.FileRemover;
import com.miratra.io.IoUtil;
import com.miratra.q.swt.QOsxSwtExt;
import com.miratra.sc.application.ApplicationBase;
import com.miratra.sc.application.AppDirectories;
import com.miratra.sc.application.AppServices;
import com.miratra.sc.application.ApplicationInfo;
import com.miratra.sc.application.AppWindowFactory;
import com.miratra.sc.application.SettingsLoader;
import com.miratra.sc.application.SslSettings;
import com.miratra.sc.application.ScApplicationStarterJnaHelper;
import com.trilead.ssh2.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

import lombok.SneakyThrows;

import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.CoreConfig;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.storage.file.WindowCacheConfig;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.FS.FileStoreAttributes;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.dav.http.IHTTPConnectionFactory;

import norterex.StatusScanner;
import norterex.ConfigFileReader;
import norterex.HgExtInstaller;
import norterex.ShellEnvOptions;
import norterex.ProductInfo;
import norterex.AutoUpdateFlags;
import norterex.CrashReporter;
import norterex.DesktopIntegration;
import norterex.DesktopHandler;
import norterex.InstallInfo;
import norterex.StringResources;
import norterex.UpdateCheck;
import norterex.UpdateMode;
import norterex.UpdatePolicy;
import norterex.SetupState;
import norterex.Platform;
import norterex.CommitRefSupplier;
import norterex.ShutdownRegistry;
import norterex.PathUtils;
import norterex.Defaults;
import norterex.Assertions;
import norterex.Pair;
import norterex.Pair2;
import norterex.VersionCompare;
import norterex.BuildFlags;
import norterex.JavaVersion;
import norterex.LibraryPathRegistry;
import norterex.ProxyInit;
import norterex.Charsets;
import norterex.LogLevel;
import norterex.Logger2;
import norterex.LogFactory;
import norterex.LogPrintStream;
import norterex.ApplicationThread;
import norterex.LogSetup;
import norterex.TempFileCleaner;
import norterex.ConfigFile;
import norterex.MessageBox;
import norterex.ProxyConfig;
import norterex.ProgressTracker;
import norterex.CommandServerCommand;
import norterex.CommandServer;
import norterex.ProjectCommandHandler;
import norterex.LogCommandHandler;
import norterex.BlameCommandHandler;
import norterex.CommandHandlerRegistry;
import norterex.FileCommandHandler;
import norterex.StatusCommandHandler;
import norterex.DeepGitCommandHandler;
import norterex.DebugCommandHandler;
import norterex.ShutdownCommandHandler;
import norterex.OpenTarget;
import norterex.CommandEcho;
import norterex.WindowCommandHandler;
import norterex.ErrorDialog;
import norterex.UiContext;
import norterex.MessageDialogs;
import norterex.DisplayHelper;
import norterex.RepositoryRef;
import norterex.UpdateSettings;
import norterex.InstanceLock;
import norterex.DiagnosticsDump;
import norterex.RepoPath;
import norterex.ProgressSubRange;
import norterex.LicenseException;
import norterex.ProgressDialog;
import norterex.YamlMerger;
import norterex.Options;
import norterex.DebugTools;
import norterex.SwtDispatcher;
import norterex.DelayUtil;
import norterex.LocaleSetup;
import norterex.LicenseValidator;
import norterex.LicenseStore;
import norterex.LicenseStatus;
import norterex.LicenseInfo;
import norterex.SettingsMigrator;
import norterex.LicenseTier;
import norterex.LicenseManager;
import norterex.PreferenceStore2;
import norterex.StartupTask;
import norterex.MessageQueue;
import norterex.NotificationFactory;
import norterex.MessageSeverity;
import norterex.InstanceCoordinator;
import norterex.CommandServerHandle;
import norterex.ServerStopper;
import norterex.AppMenu;
import norterex.AppMenuFactory;
import norterex.UpdaterSetup;
import norterex.TriggerWatcher;
import norterex.SvnConnectionLog;
import norterex.GitSvnRepository;
import norterex.SvnAttributesConfig;
import norterex.CloneCheck;
import norterex.SvnCommitDefaults;
import norterex.GitSetup;
import norterex.DebugFeatures;
import norterex.UrlValidator;
import norterex.BackgroundFetchSetting;
import norterex.UiSettings;
import norterex.ConfigEntry;
import norterex.CredentialEntry;
import norterex.RecentRepoUpdater;
import norterex.RepoWatcher;
import norterex.RepoStatusUpdater;
import norterex.RepoSource;
import norterex.ScreenRegistry;
import norterex.ConfigKeys;
import norterex.DisplayWrapper;
import norterex.AppSystem;
import norterex.GitException;
import norterex.CacheInit;
import norterex.LicenseGate;
import norterex.AppEnv;
import norterex.LicenseSource;
import norterex.TopoGraphBuilder;
import norterex.RepoLister;
import norterex.SetupCheck;
import norterex.TrayIcon;
import norterex.ShellDispatcher;
import norterex.RemoteUrlEntry;
import norterex.ThemeColors;
import norterex.ShellEnvReader;
import norterex.FileOps;
import norterex.RepoConfig;

public final class NorteRexLauncher extends ApplicationBase
{
	/**
	 * Read once when the class loads, from a boolean property that defaults to true; launchGui
	 * looks at it only on macOS to decide whether incoming protocol URLs are hooked up.
	 */
	private static final boolean registerUrlHandler = new @QPropDescB(key = "osx.registerUrlHandler", def = true, desc = "Set to `false` to prevent registering the URL handler for git:\\/\\/-, github-mac:\\/\\/-, norterex:\\/\\/- and sourcetree:\\/\\/-URLs.") UrlHandlerProperty().getValue();
	/**
	 * Registers its options in configureOptions and gets the first chance to handle a parsed
	 * option set in execute, after the built-in open, log, blame and investigate options have been
	 * ruled out.
	 */
	private final CliOptions cliOptions = new CliOptions();
	/**
	 * Handled right after cliOptions; if either returns true, execute stops without starting the
	 * GUI.
	 */
	private final ShellEnvOptions shellCliOptions = new ShellEnvOptions();
	/**
	 * Base directory for all settings; AppDirectories is built from it, and migrateSettings
	 * searches it for older version folders.
	 */
	private final Path userHomeDir;
	/**
	 * This and the option specs below stay null until configureOptions runs, and execute reads
	 * them only after parsing.
	 */
	private OptionSpec cwdOption;
	private OptionSpec openOption;
	private OptionSpec logOption;
	private OptionSpec anchorCommitOption;
	private OptionSpec blameOption;
	private OptionSpec investigateOption;
	private OptionSpecBuilder writeThemeOption;
	/**
	 * Absolute directory from --cwd, or null when the option is missing or its value is relative;
	 * resolvePath joins relative arguments onto it, and resolveOptionPath falls back to it when an
	 * option has no value.
	 */
	private Path cwdPath;
	/**
	 * Assigned at the end of prepareSettings and passed to configurePreferences in launchGui, so
	 * the settings step has to come first.
	 */
	private PreferenceStore2 defaultSettings;
	/**
	 * Set in execute from the settings loader; it is package-private, so other classes in this
	 * package can read it after execute has run.
	 */
	Path vmOptionsPath;

	public static void main(String[] args)
	{
		new NorteRexLauncher(args).start();
	}

	/**
	 * ProductInfo is set up before anything else, because later dialogs and log lines build their
	 * text from ProductInfo.getName().
	 */
	public NorteRexLauncher(String[] args)
	{
		super("norterex", args);
		ProductInfo.init("NorteRex", "NorteRex", "norterex@examplesoft.example", "sales@examplesoft.example", "ExampleSoft", "ExampleSoft");
		userHomeDir = AppDirectories.getSettingsBaseDir();
	}

	/**
	 * Each of --open, --log, --blame and --investigate takes an optional value; when it is
	 * missing, resolveOptionPath falls back to --cwd. The blame and investigate values may end in
	 * :<line>. --write-default-theme-file is a flag with no value.
	 */
	@Override
	protected void configureOptions(@NotNull OptionParser parser)
	{
		super.configureOptions(parser);
		cwdOption = parser.accepts("cwd", "relative paths are given relative to this absolute path").withRequiredArg().ofType(File.class);
		openOption = parser.accepts("open", "open the given repository in the GUI").withOptionalArg().describedAs("directory");
		logOption = parser.accepts("log", "open the given repository in the log view").withOptionalArg().describedAs("directory");
		anchorCommitOption = parser.accepts("anchor-commit", "optional commit to open the log for").withRequiredArg().describedAs("commit");
		blameOption = parser.accepts("blame", "open a blame for the given file (file may contain trailing :<linenumber>)").withOptionalArg().describedAs("file");
		investigateOption = parser.accepts("investigate", "open a DeepGit view for the given file (file may contain trailing :<linenumber>)").withOptionalArg().describedAs("file");
		writeThemeOption = parser.accepts("write-default-theme-file", "write the default theme file");

		// The options of the two helper objects are added after the launcher's own options, into
		// the same parser.
		cliOptions.register(parser);
		shellCliOptions.register(parser);
	}

	/**
	 * Runs in a fixed order: Java check, settings preparation, logging, updater and locale setup.
	 * Then the first matching request wins: shell-environment usage, theme export, one of the four
	 * open options, the two helper option sets, and finally a GUI launch with at most one
	 * positional argument.
	 */
	@Override
	protected void execute(@NotNull OptionSet set)
	{
		// Checked before any directory or settings work, so an unsupported runtime stops before it
		// changes anything on disk.
		requireJavaVersion("1.8");
		AppDirectories appDirs = AppDirectories.create(AppEnv.getInstance().getVersionName(), userHomeDir);
		SettingsLoader loader = new SettingsLoader(appDirs, "norterex.properties", "norterex.vmoptions");
		vmOptionsPath = loader.getVmOptionsPath();
		LicenseSource licenseSource = LicenseSource.create(appDirs.getDefaultsDir(), AppEnv.getInstance());
		// Yields null when the settings directory already existed, or true/false for a newly
		// created one, depending on whether an older folder was migrated; the value is passed
		// through to launchGui.
		Boolean importedSettings = prepareSettings(appDirs, loader, licenseSource);
		logStartupInfo(appDirs);
		UpdaterSetup.init(AppEnv.getInstance(), LogFactory.getLogger("norterex.update"), NorteRexUpdater.class.getName());
		AppSystem.setLogger(LogFactory.getLogger("norterex.system"));
		LocaleSetup.init(AppEnv.getInstance());

		// A shell-environment request only prints usage and returns, so no display or GUI is
		// created.
		if (isShellEnvRequest(set))
		{
			printUsage();
			return;
		}

		// Writes the two built-in themes as own-light.theme and own-dark.theme into the settings
		// directory and stops; nothing else runs.
		if (set.has(writeThemeOption))
		{
			copyThemeFile("norterex-light-theme.properties", appDirs.getSettingsDir().resolve("own-light.theme"));
			copyThemeFile("norterex-dark-theme.properties", appDirs.getSettingsDir().resolve("own-dark.theme"));
			return;
		}

		// Must come before the open options below, because every path they resolve depends on
		// cwdPath.
		parseCwdOption(set);
		String anchorCommit = (String) set.valueOf(anchorCommitOption);
		// The four open options are tested in this order and only the first one present is used.
		// For example, with both --log and --blame given, the log view opens and the blame value
		// is ignored.
		if (set.has(openOption))
		{
			String path = resolveOptionPath(openOption, set, false);
			launchGui(appDirs, licenseSource, new OpenRequest(OpenTarget.project, path, anchorCommit), importedSettings);
			return;
		}
		if (set.has(logOption))
		{
			// Unlike --open, a bare --log does not fall back to --cwd: the path stays null and the
			// log view opens without a repository argument.
			String path = (String) set.valueOf(logOption) != null ? resolveOptionPath(logOption, set, false) : null;
			launchGui(appDirs, licenseSource, new OpenRequest(OpenTarget.log, path, anchorCommit), importedSettings);
			return;
		}
		else if (set.has(blameOption))
		{
			String path = resolveOptionPath(blameOption, set, true);
			launchGui(appDirs, licenseSource, new OpenRequest(OpenTarget.blame, path, anchorCommit), importedSettings);
			return;
		}
		else if (set.has(investigateOption))
		{
			String path = resolveOptionPath(investigateOption, set, true);
			launchGui(appDirs, licenseSource, new OpenRequest(OpenTarget.deepGit, path, anchorCommit), importedSettings);
			return;
		}

		// Each call builds a new StartupSession with an empty set and no license source, so
		// settings are loaded only if a helper option actually asks for the context.
		CommitRefSupplier refSupplier = () -> new StartupSession(new HashSet<>(), appDirs, null).getContext();

		if (cliOptions.handle(set, refSupplier, cwdPath))
		{
			return;
		}

		if (shellCliOptions.handle(set, appDirs, cwdPath))
		{
			return;
		}

		// Exactly one positional argument is used as the path to open; with none, or with two or
		// more, the GUI starts with a null path.
		List nonOptionArgs = set.nonOptionArguments();
		String openPath = null;
		if (nonOptionArgs.size() == 1)
		{
			String arg = (String) nonOptionArgs.get(0);

			// On Linux a literal %u, the URL field code of a desktop entry that the launcher did
			// not expand, is treated as if no argument had been given.
			if (!Platform.isLinux() || !"%u".equals(arg))
			{
				// Protocol URLs pass through untouched; anything else is parsed as a path and
				// resolved against cwdPath, and resolvePath exits the process with -1 if it cannot
				// be parsed.
				openPath = UrlValidator.isProtocolUrl(arg) ? arg : IoUtil.toDisplayString(resolvePath(arg));
			}
		}
		launchGui(appDirs, licenseSource, new OpenRequest(OpenTarget.project, openPath, anchorCommit), importedSettings);
	}

	/**
	 * Runs after the base preferences, so the graph background color set here overrides the
	 * inherited value, and the alternating-row key is removed whatever the base set it to.
	 */
	@Override
	protected void configurePreferences(PreferenceStore2 prefs, Display display)
	{
		super.configurePreferences(prefs, display);
		prefs.setColor("log.graph.background", ThemeColors.GRAPH_BACKGROUND);
		prefs.remove("log.graph.alternatingRowBackgrounds");
	}

	/**
	 * cwdPath is assigned on every call, so it ends up null when --cwd is missing and also when
	 * its value is relative; the relative case only prints a warning to stderr.
	 */
	private void parseCwdOption(OptionSet set)
	{
		Path path = null;
		if (set.has(cwdOption))
		{
			File file = (File) set.valueOf(cwdOption);
			if (file.isAbsolute())
			{
				path = file.toPath();
			}
			else
			{
				System.err.println("Warning: path '" + file.getPath() + "' given as argument for option --cwd is not absolute - will be ignored");
			}
		}
		cwdPath = path;
	}

	/**
	 * Returns an absolute display path, keeping a trailing :line when allowLine is set. Example:
	 * "src/A.java:42" with --cwd /repo gives /repo/src/A.java plus ":42". The split uses the last
	 * colon, and only when the colon is not at index 0 and the text after it parses as an int. So
	 * "C:\x" keeps its drive colon, because "\x" is not a number.
	 */
	@NotNull
	private String resolveOptionPath(@NotNull OptionSpec spec, OptionSet set, boolean allowLine)
	{
		String value = (String) set.valueOf(spec);
		if (value == null)
		{
			// With no value and no --cwd there is nothing to open, so the process exits with -1;
			// the return below is reached only when cwdPath is set.
			if (cwdPath == null)
			{
				System.err.println("expected directory after the " + spec.toString() + " command");
				System.exit(-1);
			}
			return IoUtil.toAbsoluteString(cwdPath);
		}
		int lastIndexOf = value.lastIndexOf(":");
		Integer lineNumber = null;
		if (lastIndexOf > 0 && allowLine)
		{
			try
			{
				lineNumber = Integer.parseInt(value.substring(lastIndexOf + 1));
				value = value.substring(0, lastIndexOf);
			}
			catch (NumberFormatException e)
			{
				/* Swallow silently. */
			}
		}
		// Only the part before the line suffix is resolved as a path, so the suffix never becomes
		// part of a file name.
		String resolved = IoUtil.toDisplayString(resolvePath(value));
		return resolved + (lineNumber != null ? ":" + lineNumber : "");
	}

	/**
	 * An unparsable string ends the process with -1. A relative path is joined onto cwdPath when
	 * one is set; otherwise it is returned unchanged, still relative.
	 */
	@NotNull
	private Path resolvePath(@NotNull String s)
	{
		Path path = IoUtil.parsePath(s);
		if (path == null)
		{
			System.err.println("Specified path '" + s + "' is invalid");
			System.exit(-1);
		}

		if (!path.isAbsolute() && cwdPath != null)
		{
			return cwdPath.resolve(path.toString());
		}
		return path;
	}

	/**
	 * Runs on the launching thread and never returns normally: it builds the display, applies
	 * preferences and macOS URL hooks, queues launchMainInstance, and then stays in the event loop
	 * until the process exits.
	 */
	private void launchGui(@NotNull AppDirectories appDirs, @NotNull LicenseSource licenseSource, @NotNull OpenRequest request, @Nullable Boolean importedSettings)
	{
		Logger2 log = LogFactory.getLogger("norterex.system");
		logAppPaths(appDirs, log);

		Display display = createDisplay(appDirs, "norterex.handles", AppEnv.getInstance().isDebug(), getClass());
		ScreenRegistry.register(DisplayWrapper.wrap(display));
		// Needs defaultSettings, which prepareSettings assigned earlier in execute.
		configurePreferences(defaultSettings, display);

		if (Platform.isMac() && registerUrlHandler)
		{
			log.info("registering URL handler");
			// URLs that arrive while the app runs are not opened here; they are sent as a project
			// OpenRequest over the command server for these directories, the same channel a second
			// process would use.
			String launchUrl = QOsxSwtExt.register(url -> {
				LogFactory.getLogger("norterex.system").info("got URL: " + url);
				if (UrlValidator.isProtocolUrl(url))
				{
					CommandServer.sendRequest(new OpenRequest(OpenTarget.project, url, null), appDirs);
				}
			}, display);
			// A URL that launched the process replaces only the path of the request; the target
			// and revision given on the command line are kept.
			if (launchUrl != null)
			{
				log.info("got URL: " + launchUrl);
				if (UrlValidator.isProtocolUrl(launchUrl))
				{
					request = new OpenRequest(request.getTarget(), launchUrl, request.getRevision());
				}
			}
		}
		ProgressDialog progress = AppWindowFactory.createSplash(AppPlatform.getSplashImage(), display, 16);
		Options options = new SwtDispatcher();
		DisplayHelper.init(display);
		initTreeModel(options);

		MessageBox.setMasterPasswordHint("To reset or change the master password, use the\n" +
			"'Authentication' page in the " + ProductInfo.getName() + " preferences.");

		AppPlatform.init();

		// On Java 9 or newer, a version string containing "9-internal" gets a blocking error
		// dialog with a single Exit button, and the process then exits with -1. Other Java 9+
		// versions continue.
		if (JavaVersion.isAtLeast("1.9"))
		{
			String javaVersion = JavaVersion.getVersion();
			boolean dev = javaVersion != null && javaVersion.contains("9-internal");

			if (dev)
			{
				StringBuilder text = new StringBuilder();
				text.append(ProductInfo.getName());
				text.append(" ");
				text.append(AppEnv.getInstance().getVersionName());
				text.append(" is not supported on Java 9 preview builds.\n\nPlease use Java 8 instead");
				if (Platform.isLinux())
				{
					text.append(" (refer to readme-linux.txt for details)");
				}
				text.append(".");
				ErrorDialog dlg = ErrorDialog.create("sgApplicationUnsupportedJavaVersion", ProductInfo.getName(), "Unsupported Java version has been detected!", text.toString(), true, ApplicationThread.getMain().getUiContext());
				dlg.addButton("Exit");
				dlg.setCloseHandler(i -> ApplicationThread.dispose());
				ApplicationThread.runEventLoop();
				System.exit(-1);
				return;
			}
		}

		logDisplayInfo(display, log);

		DesktopIntegration.setHandler(new DesktopHandler(options));
		// A separate final copy is needed because request may have been reassigned above, and the
		// lambda can capture only effectively final variables.
		final OpenRequest finalRequest = request;
		// The whole main-instance startup is queued through options; any exception is reported and
		// leads to exitLater instead of a silent hang.
		options.execute(() -> {
			try
			{
				launchMainInstance(appDirs, licenseSource, finalRequest, display, importedSettings, options, progress);
			}
			catch (Exception e)
			{
				Assertions.report(e);
				exitLater(new ApplicationInfo(AppEnv.getInstance().getVersion(), String.valueOf(AppEnv.getInstance().getBuild()), null));
			}
		});

		// Stays in the event loop for the rest of the session; the exit status 0 applies only when
		// the loop returns.
		ApplicationThread.runEventLoop();
		System.exit(0);
	}

	/**
	 * Order matters. First comes the single-instance lock, then JNA, logging and library setup,
	 * then settings, theme, notices and the command server. After those come license setup, the
	 * update check and building the app, then command handlers, and last the windows and
	 * background updaters. Several steps may end the process with System.exit.
	 */
	private void launchMainInstance(@NotNull AppDirectories appDirs, @NotNull LicenseSource licenseSource, OpenRequest request, @NotNull Display display, @Nullable Boolean importedSettings, @NotNull Options options, ProgressDialog progress) throws IOException
	{
		progress.setText("Trying to find a running instance...");

		// The elevation check runs only when the update marker reports that an update took place.
		Path lockPath = InstanceCoordinator.getUpdateMarker();
		if (InstanceCoordinator.wasUpdated(lockPath))
		{
			checkElevation();
		}

		Path instancePath = CommandServer.getLockFile(appDirs);
		InstanceLock lock = new InstanceLock(instancePath);
		// A true result means this process now holds the lock and becomes the main instance; false
		// means another process holds it.
		boolean running = lock.tryLock(true, false);
		// In non-release builds, with exitRunningInstance left at its default true, the other
		// instance is asked to exit. After a one-second pause the lock is acquired again.
		if (!running && !BuildFlags.isRelease() && Defaults.getBoolean("exitRunningInstance", true))
		{
			CommandServer.requestExit(appDirs);
			DelayUtil.sleepSeconds(1.0d);
			running = lock.acquire(true);
		}
		progress.setProgress(1, 10);

		// Without the lock, the request goes to the instance that holds it, and this process exits
		// with 0. Only if that send fails is the lock tried once more. If that retry succeeds,
		// startup continues as the main instance. A second failure shows the lock-file hint
		// and exits with -1.
		if (!running)
		{
			progress.setText("Trying to connect to running instance...");
			if (CommandServer.sendRequest(request, appDirs))
			{
				ApplicationThread.dispose();
				System.exit(0);
				return;
			}

			if (!lock.tryLock(true, true))
			{
				MessageDialogs.showWarning("sgApplicationAlreadyRunning", ProductInfo.getName(), "It seems that "
						+ ProductInfo.getName() + " is already running.",
					"Instead of running separate instances you can open "
						+ "multiple project windows in " + ProductInfo.getName() + ".\n\n"
						+ "If you are sure that no " + ProductInfo.getName() + " instance "
						+ "is running any more you should delete the lock file\n"
						+ IoUtil.toDisplayString(instancePath), false, ApplicationThread.getMain().getUiContext());
				ApplicationThread.dispose();
				System.exit(-1);
				return;
			}
		}

		// Everything from here runs only in the main instance, since all other paths above ended
		// the process.
		Logger2 startupLog = LogFactory.getLogger("norterex.startup");
		progress.setText("Setting up JNA...");
		logJnaSetup(appDirs.getSettingsDir(), startupLog);
		ScApplicationStarterJnaHelper.setup(appDirs, startupLog);
		progress.setProgress(2, 10);

		progress.setText("Setting up logging...");
		// Runs before the JGit, SSH and SVNKit setup that follows, so crash reporting and the
		// loggers are in place when those steps log.
		AppServices services = initServices(appDirs.getSettingsDir(), options);
		logStartupPaths(appDirs);
		configureJgit();
		resetHgExtDir(appDirs);
		configureSshLogging(appDirs);
		configureSvnKit(appDirs);
		configureSslVerification();
		initBackgroundServices();

		// One UpdateState is shared by the license gates, runSetup, the update check and the app
		// object built later.
		UpdateState updateState = UpdateState.create();
		progress.setProgress(3, 10);

		progress.setText("Loading settings...");
		// The same set object goes into the StartupSession and later into collectRepoHistory, so
		// both work on one collection.
		HashSet set = new HashSet();
		StartupSession startupSession = new StartupSession(set, appDirs, licenseSource);
		AppContext appContext = startupSession.getContext();
		CrashReporter.setContext(appContext);

		// A value already stored in the context is kept; otherwise the launch result is stored,
		// with null (settings directory already present) counted as false.
		if (appContext.getSettingsImported() == null)
		{
			appContext.setSettingsImported(Boolean.TRUE.equals(importedSettings));
		}
		// The theme is applied synchronously on the UI thread. The fallback from copyOrPickTheme
		// is passed only when the theme name is "auto" or the settings use a theme file; otherwise
		// null is passed.
		ApplicationThread.syncExec(() -> {
			UiSettings uiSettings = appContext.getUiSettings();
			String themeName = uiSettings.getThemeName();
			String themeFallback = copyOrPickTheme(display, themeName, "norterex-light-theme.properties", "norterex-dark-theme.properties", "norterex-dark-default-theme.properties");
			appContext.getThemeManager().apply(display, !"auto".equals(themeName) && !uiSettings.usesThemeFile() ? null : themeFallback);
		});
		// Runs before GitSetup.configure, so ProductInfo has the user e-mail, when one is found,
		// before Git options are applied.
		checkUserEmail(startupSession, options);
		GitSetup.configure(appContext.getGitSettings().getGitOptions());

		MessageQueue messageQueue = NotificationFactory.create(startupSession.getNotifications());
		checkGtkVersion(messageQueue);
		collectRepoHistory(messageQueue, set);
		checkSubmoduleProperties(messageQueue);
		progress.setProgress(5, 10);

		// The trigger watcher and its exclusions read the Git executable lazily through the
		// lambda, so a later change in settings is seen.
		TriggerWatcher triggerWatcher = TriggerWatcher.start(appDirs.getAppBundleDir(), AppSystem.getScheduler(), new FileMonitorExclusions(messageQueue, args -> appContext.getGitSettings().getGitExecutable()), "norterex-trigger-", options);
		progress.setText("Installing command server...");
		CommandServerHandle serverHandle;
		// If installing fails, the error is logged, the server stopper runs and startup ends here
		// without building the app; a null handle is allowed and only turns off command handling.
		try
		{
			serverHandle = CommandServer.install(appDirs, options);
		}
		catch (IOException e)
		{
			startupLog.error(e);
			ServerStopper.stop();
			return;
		}

		// The registry is attached to the server now, and its target is set further down once the
		// app's repository model exists.
		CommandHandlerRegistry registry = new CommandHandlerRegistry();
		if (serverHandle != null)
		{
			serverHandle.addHandler(registry);
			serverHandle.addHandler(new CommandEcho());
		}

		UpdatePolicy updatePolicy = appContext.getUpdatePolicy();
		AppEnv env = AppEnv.getInstance();
		// The prompt about automatic updates appears only for settings freshly imported from an
		// older folder.
		if (Boolean.TRUE.equals(importedSettings))
		{
			checkAutoUpdatePrompt(appContext);
		}
		initServicesMain(startupSession, messageQueue, options);
		// The update marker is consumed here; the updater result read with it goes to
		// runUnlessLauncherActive and is stored on the app there.
		Path updaterPath = InstanceCoordinator.consumeUpdateMarker(lockPath);
		Boolean updaterLog = InstanceCoordinator.readUpdaterResult(appDirs.getSettingsDir().resolve("updater-log.txt"), updaterPath);

		String licenseServerUrl = Defaults.getString("licenseServerUrl", "https://www.examplesoft.example/licenses?requestLicense&product=NorteRex");
		// The manager gets two separate LicenseGate instances over the same license source and
		// update state.
		LicenseManager licenseManager = new LicenseManager(licenseServerUrl, licenseSource, startupSession.getContext().getLicenseTier(), startupSession.getContext().getNetworkSettings(), options, new ProxyConfig(startupSession.getContext().getProxySettings(), null), new LicenseGate(licenseSource, updateState), env, new LicenseGate(licenseSource, updateState));
		SetupState setupState = new SetupState();
		// The returned Pair holds the license gate, the license status as it was before setup
		// dialogs ran, and a Boolean that is true when setup reported a change.
		Pair pair = runSetup(appDirs, licenseSource, licenseManager, startupSession, options, setupState, updateState);

		LicenseInfo licenseInfo = licenseSource.getLicense();
		boolean booleanValue = (Boolean) pair.getThird();
		updateState.init(licenseInfo, appContext.getLicenseTier(), appContext.getGitSettings(), booleanValue);
		boolean licensed = licenseInfo.isLicensed();

		// The check runs only when licensed, or in a debug build, and one of the clauses holds.
		// Example: a licensed release build, in automatic mode and not yet checked for this
		// version, runs it. A debug build with an expired beta runs it even without a license.
		boolean useUpdatedLicense = env.isDebug();
		// non-short-circuit on purpose: every condition is evaluated
		if ((licensed || useUpdatedLicense) && (
			false
				| (useUpdatedLicense && env.getBetaExpired() != null)
				| (useUpdatedLicense && booleanValue)
				| (useUpdatedLicense && startupSession.getContext().isUpdateCheckRequested())
				| (updatePolicy.getMode() == UpdateMode.AUTOMATIC && !updatePolicy.isCheckedFor(env))))
		{
			// The version is marked as checked before the check starts, so the same version is not
			// checked again on the next start even if this check fails.
			updatePolicy.markChecked(env);
			startupSession.getContext().setUpdateCheckDone(true);
			progress.setText("Checking for update...");
			runUpdateCheck(appDirs, licenseSource, options, appContext, serverHandle, updateState);
		}

		// A beta expiry dialog may end the process here, before licence notices, auto-save and the
		// app are set up.
		checkBetaExpiry();
		applyLicenseState(licenseInfo, startupSession, messageQueue, new Pair2((LicenseValidator) pair.getFirst(), (LicenseStatus) pair.getSecond()));

		// Auto-save starts only after licence setup, and the shutdown task makes sure settings are
		// written once more when the application ends.
		startupSession.startAutoSave();
		ShutdownRegistry.register(new ServiceTask(this, "write settings", startupSession));

		// If the gate refuses, the process ends with status 0 right after the UI thread is
		// disposed.
		if (!StartupGate.check(appContext))
		{
			ApplicationThread.dispose();
			System.exit(0);
		}

		// Stays empty unless shell detection runs and succeeds; the app receives it either way.
		Map envVariables = new HashMap();
		if (Platform.isMac() && Defaults.getBoolean("detect.env", true))
		{
			progress.setProgress(55, 100);
			progress.setText("Determining shell environment...");
			detectShellEnvironment(envVariables, messageQueue, options);
		}

		startupLog.info("License type is '" + LicenseTier.describe(appContext.getLicenseTier(), licenseInfo) + "', Review=" + licenseSource.getReviewInfo());
		progress.setProgress(6, 10);

		// The app gets the command-server port, or -1 when no server handle exists.
		int serverHandleId = serverHandle != null ? serverHandle.getPort() : -1;
		NorteRexApp app = new NorteRexApp(appDirs, licenseSource, licenseManager, (LicenseValidator) pair.getFirst(), defaultSettings, startupSession, messageQueue, serverHandleId, envVariables, options, triggerWatcher, updateState, services, display);
		// Patches the layout config file before any notices run; the helper is idempotent, so
		// later starts leave the file unchanged.
		insertConfigEntryAfter(startupSession.getLayoutSettings().getConfigFile());
		checkGitHubCredentials(startupSession, messageQueue);
		checkGitConfig(startupSession, messageQueue, startupLog);
		checkBackgroundFetch(startupSession, messageQueue);

		// No startup task is passed, and the remote version check runs only if a Git executable is
		// configured.
		runPostStartup(startupSession, messageQueue, options, app.getRemoteVersionTarget(), null, startupLog);

		// Two shutdown tasks are registered: one disposes the app, and one ties the app to the
		// display.
		ShutdownRegistry.register(new BackgroundTask(this, "NorteRex app dispose", app));
		ShutdownRegistry.register(new DisplayTask(this, display, app));
		progress.setText("Creating tray icon...");

		// The tray icon and application menu touch SWT widgets, so both are created synchronously
		// on the UI thread.
		ApplicationThread.syncExec(() -> {
			showTrayIcon(app, display);
			createAppMenu(app);
		});
		reportCrashLogs(new ApplicationInfo(AppEnv.getInstance().getVersion(), String.valueOf(AppEnv.getInstance().getBuild()), null, services, new ErrorReportingConfig(this, options), options), startupLog, ApplicationThread.getMain().getUiContext(), options);
		progress.setProgress(7, 10);

		// Handlers that need the app are registered only now, because each one wraps a handler or
		// manager taken from the app; without a server handle none are added.
		if (serverHandle != null)
		{
			registry.setTarget(app.getRepositoryModel());
			serverHandle.addHandler(new WindowCommandHandler(app.getWindowHandler()));
			serverHandle.addHandler(new FileCommandHandler(app.getRepositoryHandler()));
			serverHandle.addHandler(new LogCommandHandler(app.getRepositoryHandler()));
			serverHandle.addHandler(new StatusCommandHandler(app.getRepositoryHandler()));
			// The debug command handler is added only when DebugFeatures.enabled is set.
			if (DebugFeatures.enabled)
				serverHandle.addHandler(new DebugCommandHandler(app.getWindowManager()));
			serverHandle.addHandler(new DeepGitCommandHandler(app.getWindowManager(), options));
			serverHandle.addHandler(new ProjectCommandHandler(app.getWindowManager(), options));
			serverHandle.addHandler(new BlameCommandHandler(app.getWindowManager(), options));
			serverHandle.addHandler(new ShutdownCommandHandler(app.getShutdownHandler()));
			serverHandle.addHandler(new CommandServerCommand());
		}
		// The runnable opens the first windows and starts the background updaters;
		// runUnlessLauncherActive decides whether it runs here or is handled by the instance
		// coordinator.
		runUnlessLauncherActive(app, () -> {
			OpenTarget target = request.getTarget();
			String requestPath = request.getPath();
			boolean logOpen = target == OpenTarget.log;
			// Log, blame and DeepGit requests with a path try a file view first; anything else, or
			// a null path, restores the saved windows.
			if ((logOpen || target == OpenTarget.blame || target == OpenTarget.deepGit) && requestPath != null)
			{
				progress.setText("Performing command...");
				// When the file view cannot be opened, the windows are restored and the runnable
				// returns at once. In that case the macOS notice, welcome page and background
				// updaters below are not started.
				if (!app.getWindowManager().openFileView(requestPath, request, ProgressSubRange.scaledRange(progress, 0, 9, 10)))
				{
					app.getWindowManager().restoreWindows(requestPath, logOpen);
					return;
				}
			}
			else
			{
				progress.setText("Showing main window...");
				app.getWindowManager().restoreWindows(requestPath, logOpen);
			}
			if (Platform.isMac())
			{
				ApplicationThread.asyncExec(() -> new SetupFinishedNotice(this, display, app).show());
			}
			if (setupState.isShowWelcomePage())
			{
				String setupUrl = Defaults.getString("setupFinishedUrl", "http://www.examplesoft.example/norterex/welcome");
				// The welcome URL is opened only if the configured value contains "://", so
				// setting it to plain text turns the page off.
				if (setupUrl.contains("://"))
				{
					DesktopIntegration.openUrl(setupUrl);
				}
			}
			// The status updater, watcher, recent-repository updater and action runner all share
			// this tracker, the repo source and the repository reference.
			ProgressTracker tracker = new ProgressTracker(app.getBackgroundTasks(), true, ApplicationThread.getMain().getUiContext());
			RepoSource repoSource = app.getRepoSource();
			RepoLister repoLister = startupSession.getRepositoryLister();
			RepositoryRef repoRef = app.getRepositoryModel().getRepositoryRef();
			RepoStatusUpdater.start(repoLister, startupSession.getRepositoryGroups(), appContext.getBackgroundFetch(), tracker, messageQueue, triggerWatcher, repoSource, repoRef, options);
			RepoWatcher.start(repoLister, startupSession.getRepositoryGroups(), appContext.getBackgroundFetch(), startupSession.getRefreshSettings(), tracker, repoSource, () -> app.getBackgroundTasks().show(true, ApplicationThread.getMain().getUiContext()), messageQueue, options);
			RecentRepoUpdater.start(repoLister, repoRef);
			ActionRunner.start(app.getActionRegistry(), app.getSession().getRepositoryLister(), repoSource, messageQueue, repoRef, options);
		}, updaterLog, ApplicationThread.getMain().getUiContext());
	}

	/**
	 * Linux only. GTK below 3.20 yields an info message whose id contains the version, so each
	 * version gets its own entry. Otherwise the theme, taken from GTK_THEME if set and from GTK if
	 * not, is checked by prefix. Example: "Adwaita-dark" passes, and any name not starting with
	 * Adwaita, Ambiance or Yaru gets a warning.
	 */
	private void checkGtkVersion(MessageQueue messageQueue)
	{
		if (Platform.isLinux())
		{
			String gtkVersion = ApplicationThread.getGtkVersion();
			if (VersionCompare.compare(gtkVersion, "3.20") < 0)
			{
				messageQueue.add(new Gtk3VersionWarning(this, "linux.gtkversion-" + gtkVersion, null, "Old GTK3 version detected.", MessageSeverity.INFO, null, true, messageQueue, gtkVersion));
			}
			else
			{
				String gtkTheme = System.getenv("GTK_THEME");
				String themeName = gtkTheme != null ? gtkTheme : ApplicationThread.getGtkTheme();
				if (!themeName.startsWith("Adwaita") && !themeName.startsWith("Ambiance") && !themeName.startsWith("Yaru"))
				{
					messageQueue.add(new GtkThemeWarning(this, "linux.theme", null, "Unsupported GTK theme detected.", MessageSeverity.INFO, null, true, messageQueue, themeName, gtkVersion));
				}
			}
		}
	}

	/**
	 * Fills the given map with the shell environment read through ShellEnvReader. On a parse error
	 * an error message is queued and the map is left unchanged.
	 */
	private void detectShellEnvironment(Map map, MessageQueue messageQueue, Options options)
	{
		Logger2 log = ShellEnvReader.LOG;
		ShellEnvReader reader = new ShellEnvReader(options);
		try
		{
			Map map1 = reader.read();
			// "_" and PWD describe the shell process that produced the output rather than the
			// user's environment, so they are not copied.
			map1.remove("_");
			map1.remove("PWD");
			map.putAll(map1);
		}
		catch (EnvParseException parseException)
		{
			log.error("failed to parse environment", parseException);
			messageQueue.add(new EnvironmentWarning(this, "env.parse", null, "The shell environment could not be parsed.", MessageSeverity.ERROR, null, true, messageQueue));
			return;
		}
		// Logged only after a successful read; the parse-error path has already returned.
		log.info("Detected shell environment:");
		DiagnosticsDump.dumpEnvironment(log, Charsets.DEFAULT);
	}

	/**
	 * A notice is posted only if two things hold. Some stored credential must have no hosting
	 * provider, a password and not be temporary. Some hosting-provider URL must also contain
	 * "github.com" in any case. If either search finds nothing, the method returns quietly.
	 */
	private void checkGitHubCredentials(@NotNull StartupSession session, @NotNull MessageQueue messageQueue)
	{
		boolean hasGitHubAuth = false;
		// Entries of other ConfigEntry types are skipped; the loop stops at the first credential
		// that matches.
		for (ConfigEntry entry : (List<ConfigEntry>) session.getCredentials().getEntries())
		{
			if (!(entry instanceof CredentialEntry))
			{
				continue;
			}

			CredentialEntry credential = (CredentialEntry) entry;
			if (credential.getHostingProvider() == null
				&& credential.hasPassword()
				&& !credential.isTemporary())
			{
				hasGitHubAuth = true;
				break;
			}
		}

		if (!hasGitHubAuth)
		{
			return;
		}

		boolean hasGitHubConnections = false;
		for (RemoteUrlEntry remote : (List<RemoteUrlEntry>) session.getHostingProviders().getProviders())
		{
			if (remote.getUrl().toLowerCase().contains("github.com"))
			{
				hasGitHubConnections = true;
				break;
			}
		}

		if (!hasGitHubConnections)
		{
			return;
		}

		GitHubCredentialsNotice notice = new GitHubCredentialsNotice(this, "github", null, "Redundant GitHub credentials.", MessageSeverity.INFO, null, true, messageQueue);
		notice.post();
	}

	/**
	 * Both checks read the system Git config for the file system found for the configured Git
	 * executable. A load or parse failure is only logged, and no notice is posted.
	 */
	private void checkGitConfig(@NotNull StartupSession session, @NotNull MessageQueue messageQueue, @NotNull Logger2 log)
	{
		try
		{
			FileBasedConfig systemConfig = RepoConfig.loadSystemConfigs(FileOps.detectFileSystem(session.getContext().getGitSettings().getGitExecutable()));
			// gc.autoDetach defaults to true when unset. For example, 11 repositories with no gc
			// entry post the notice, while 10 never do.
			if (AppContext.countRepositories(session.getContext()) > 10 && systemConfig.getBoolean("gc", null, "autoDetach", true))
			{
				GitConfigNotice gitConfigNotice = new GitConfigNotice(this, "gc.autoDetach", null, "Possibly problematic Git GC configuration", MessageSeverity.INFO, null, true, messageQueue, session, log);
				gitConfigNotice.post();
			}

			// Any svn-remote subsection at all, whatever its name, posts the warning.
			if (systemConfig.getSubsections("svn-remote").size() > 0)
			{
				SvnRemoteWarning warning = new SvnRemoteWarning(this, "userconfig.svn-remote", null, "Unexpected Git config items", MessageSeverity.INFO, null, true, messageQueue);
				warning.post();
			}
		}
		catch (IOException | ConfigInvalidException e)
		{
			log.error("error loading user config", e);
		}
	}

	/**
	 * Posts a notice only when background fetching is off and passes the setting along so the
	 * notice can act on it.
	 */
	private void checkBackgroundFetch(@NotNull StartupSession session, @NotNull MessageQueue messageQueue)
	{
		BackgroundFetchSetting setting = session.getContext().getBackgroundFetch();
		if (setting.isEnabled())
		{
			return;
		}

		BackgroundFetchNotice notice = new BackgroundFetchNotice(this, "settings.backgroundFetchOpen", null, "Background fetching is not enabled", MessageSeverity.INFO, null, true, messageQueue, setting);
		notice.post();
	}

	/**
	 * Nothing is queued when no Git executable is configured; otherwise the version checker runs
	 * through options with the given target.
	 */
	private void runPostStartup(@NotNull StartupSession session, @NotNull MessageQueue messageQueue, @NotNull Options options, @Nullable SetupCheck target, @Nullable StartupTask startupTask, @NotNull Logger2 log)
	{
		Path path = session.getContext().getGitSettings().getGitExecutable();
		if (path == null)
		{
			return;
		}
		options.execute(new RemoteVersionChecker(this, path, options, startupTask, messageQueue, log, target, session));
	}

	/**
	 * Windows only, and it can be turned off with a system key that defaults to true. Without
	 * SystemRoot the process shows an error and exits with 1.
	 */
	private void checkElevation()
	{
		String elevation = Defaults.toSystemKey("startup.elevationCheck");
		if (!Platform.isWindows() || !Defaults.getSystemBoolean(elevation, true))
		{
			return;
		}

		String systemRoot = System.getenv("SystemRoot");
		if (systemRoot == null)
		{
			MessageDialogs.showError("sgApplicationCouldNotDetermineSystemRoot", "Start Up", "Could not determine %SystemRoot% environment variable.", ProductInfo.getName() + " requires the system root to determine whether it's running elevated.", false, ApplicationThread.getMain().getUiContext());
			System.exit(1);
		}
		Path rootPath = Paths.get(systemRoot);
		Path tempPath;
		try
		{
			// creating a file below the system root only succeeds when elevated
			tempPath = Files.createTempFile(rootPath, "norterex", "tmp");
		}
		catch (IOException e)
		{
			return;
		}
		// When the temp file was created, it is deleted and the process exits with 1 after telling
		// the user to restart.
		if (Files.exists(tempPath))
		{
			IoUtil.deleteQuietly(tempPath);
			MessageDialogs.showError("sgApplicationStartedWithElevation", "Start Up", ProductInfo.getName() + " has been started with elevation.", ProductInfo.getName() + " has detected that it's running in elevated mode which is not expected, but may be the result of an upgrade. Please restart " + ProductInfo.getName() + " manually.", false, ApplicationThread.getMain().getUiContext());
			System.exit(1);
		}
	}

	/**
	 * Returns null when the settings directory already exists. For a new directory it seeds
	 * defaults, then tries migration, and returns true when an older folder was imported and false
	 * otherwise. A missing directory that cannot be created exits with -1. The migrator argument
	 * receives the license source, which is passed to it as a SettingsMigrator.
	 */
	@Nullable
	private Boolean prepareSettings(AppDirectories appDirs, SettingsLoader loader, SettingsMigrator migrator)
	{
		Path settingsPath = appDirs.getSettingsDir();
		Boolean importedSettings = null;
		migrator.setSettingsDir(settingsPath);
		if (!Files.isDirectory(settingsPath))
		{
			if (!IoUtil.createDirectories(settingsPath))
			{
				System.err.println("Could not find/create directory \"" + IoUtil.toDisplayString(settingsPath) + "\"!");
				System.exit(-1);
			}
			// Set to false before migration, so a new directory with nothing to migrate reports
			// false instead of null.
			importedSettings = false;
			copyDefaultFile("accelerators.yml", appDirs);
			copyDefaultFile("bugtracker.yml", appDirs);
			copyDefaultFile("credentials.yml", appDirs);
			copyDefaultFile("hosting-providers.yml", appDirs);
			copyDefaultFile("preferences.yml", appDirs);
			copyDefaultFile("repositories.yml", appDirs);
			copyDefaultFile("repository-grouping.yml", appDirs);
			copyDefaultFile("tools.yml", appDirs);
			copyDefaultFile("ui-config.yml", appDirs);
			copyDefaultFile("ui-state.yml", appDirs);
			copyDefaultFile("norterex.properties", appDirs);

			// Migration runs after the default files are copied, and the license default is copied
			// last.
			if (appDirs.canMigrateSettings())
			{
				importedSettings = migrateSettings(settingsPath, migrator);
			}

			copyDefaultFile("license", appDirs);
		}
		// The properties are loaded only after seeding and migration, so a new directory already
		// reads the copied or migrated norterex.properties.
		loader.load();

		// A list of setting files to refresh from the defaults directory, separated by ", "; with
		// no key nothing is replaced.
		String replaceList = Defaults.getString("startup.settingsToReplaceFromDefaults", null);
		if (replaceList != null)
		{
			// Example: "preferences.yml, norterex.properties" yields two names. The .yml name is
			// merged into the settings copy, and the other file is copied over it.
			List list = PathUtils.split(replaceList, ", ", false);
			for (String name : (List<String>) list)
			{
				// If any listed YAML file is missing in the settings directory, the complete
				// settings are written once first, so the merge below has a target to merge into.
				// Lower-casing with Locale.ROOT keeps the suffix test independent of the default
				// locale.
				if (name.toLowerCase(Locale.ROOT).endsWith(".yml") && !Files.isRegularFile(IoUtil.resolve(appDirs.getSettingsDir(), name)))
				{
					new StartupSession(new HashSet(), appDirs, null).writeSettings(false);
					break;
				}
			}

			// Names with no regular file in the defaults directory are skipped.
			for (String name : (List<String>) list)
			{
				Path defaultPath = IoUtil.resolve(appDirs.getDefaultsDir(), name);
				if (Files.isRegularFile(defaultPath))
				{
					Path targetPath = IoUtil.resolve(appDirs.getSettingsDir(), name);
					if (name.toLowerCase(Locale.ROOT).endsWith(".yml"))
					{
						YamlMerger.merge(defaultPath, targetPath);
					}
					else
					{
						copyLegacySetting(defaultPath, targetPath, true);
					}
				}
			}
		}
		// Taken after loading and replacing, and ssh.defaultUser is given its default here.
		defaultSettings = loader.getDefaults();
		defaultSettings.setDefault("ssh.defaultUser", Defaults.defaultUser);

		return importedSettings;
	}

	/**
	 * Logger properties are copied before the first logger is requested, so the log lines below
	 * already use that configuration. A failure to read the installed build only logs a warning.
	 */
	private void logStartupInfo(AppDirectories appDirs)
	{
		copyLoggerProperties(appDirs, "/norterex/logger.properties", null);
		Logger2 log = LogFactory.getLogger("norterex.system");
		log.info(ProductInfo.getName() + " version " + AppEnv.getInstance().getVersion());
		log.info(ProductInfo.getName() + " running build " + AppEnv.getInstance().getBuild());
		try
		{
			int installedBuild = InstallInfo.read(InstallInfo.getInstallDir()).getBuild();
			log.info(ProductInfo.getName() + " installed build " + installedBuild);
		}
		catch (IOException e)
		{
			log.warn("Could not read installation build number", e);
		}

		log.info("SVNKit version " + org.tmatesoft.svn.util.Version.getVersionString());

		configureSvnLogging();

		log.info("application root: " + appDirs.getApplicationDir());
		log.info("defaults root   : " + appDirs.getDefaultsDir());
		log.info("settings root   : " + appDirs.getSettingsDir());
		log.info(".app directory  : " + appDirs.getAppBundleDir());
	}

	/**
	 * Crash reporting gets the error adapter only when AppContext.reportingEnabled is set; the
	 * report URLs are then null too. AppServices is created on the UI thread through syncCall, and
	 * its result is returned after the loggers below are configured.
	 */
	private AppServices initServices(Path path, Options options) throws IOException
	{
		ErrorReportingConfig adapter = new ErrorReportingConfig(this, options);
		boolean reportingEnabled = AppContext.reportingEnabled;
		CrashReporter.init(path, reportingEnabled ? adapter : null);
		AppServices services = (AppServices) ApplicationThread.syncCall(() -> {
			AppEnv env = AppEnv.getInstance();
			int buildNumber = env.getBuild();
			String bugUrl = reportingEnabled ? Defaults.getString("bug.report.url", "https://www.examplesoft.example/api/bugreport/norterex") : null;
			String crashUrl = reportingEnabled ? Defaults.getString("crash.report.url", "https://www.examplesoft.example/api/crashreport/norterex") : null;
			return AppServices.create(env.getProductId(), env.getVersion(), buildNumber, LogFactory.getDefault(), bugUrl, crashUrl, options, false);
		}, null);

		LogSetup.init(LogLevel.DEBUG);

		// In debug runs two model and graph loggers are raised to DEBUG through system properties.
		if (AppEnv.getInstance().isDebug())
		{
			System.setProperty("log4j.norterex.log.model", "DEBUG");
			System.setProperty("log4j.norterex.log.graph.builder", "DEBUG");
		}
		logSystemInfo(LogFactory.getLogger("norterex.system"));
		ProxyInit.init();
		configureSshLogger();
		configureJschLogger();
		configureTraceLogging();
		return services;
	}

	private void configureJschLogger()
	{
		JSch.setLogger(new JschLogger(this));
	}

	/**
	 * Sets the Trilead SSH library's static logger fields, so its logging is on for the whole
	 * process.
	 */
	private void configureSshLogger()
	{
		Logger.enabled = true;
		Logger.logger = new TrileadLogger(this);
	}

	/**
	 * Adds the application directory and its lib and bin folders to the library path registry;
	 * nothing is added on macOS. Non-release builds also add a source-tree lib directory.
	 */
	private void logStartupPaths(AppDirectories appDirs)
	{
		if (Platform.isMac())
		{
			return;
		}

		Path path = appDirs.getApplicationDir();
		LibraryPathRegistry registry = LibraryPathRegistry.getInstance();
		registry.add(path);
		registry.add(path.resolve("lib"));
		registry.add(path.resolve("bin"));
		if (!BuildFlags.isRelease())
		{
			registry.add(path.resolve("src/base/components/file/lib"));
		}
	}

	/**
	 * Resolves the license status and runs a setup task when needed. A new version with a missing
	 * license runs one task, and any other status that requires setup runs the conditional task.
	 * If the task fails or the status still requires setup, the process exits with 1.
	 */
	private Pair runSetup(AppDirectories appDirs, LicenseStore store, LicenseManager manager, StartupSession session, Options options, SetupState setupState, UpdateState updateState)
	{
		AppContext appContext = session.getContext();
		LicenseTier tier = appContext.getLicenseTier();
		AppEnv env = AppEnv.getInstance();
		LicenseStatus status = resolveLicenseState(store, manager, tier);
		boolean[] changed = new boolean[]{false};
		// The same flag also makes the welcome page eligible in the conditional branch.
		boolean hasLicense = tier.isNewVersion(env);
		if (status == LicenseStatus.MISSING && hasLicense)
		{
			// The status is read again after the task, so a dialog that returns success without
			// fixing the license still ends the process.
			if (!new RepositoryTaskFactory(this, store, updateState, appDirs, appContext, env, manager).run() || store.getStatus(tier, true).requiresSetup())
			{
				ApplicationThread.dispose();
				System.exit(1);
			}
		}
		else if (status.requiresSetup())
		{
			boolean showWelcome = tier.isFirstStart() || hasLicense;
			if (!new ConditionalTaskFactory(this, store, updateState, changed, showWelcome, status, appDirs, session, options, env, manager).run() || store.getStatus(tier, true).requiresSetup())
			{
				ApplicationThread.dispose();
				System.exit(1);
			}
			// The welcome page is never flagged in debug runs; otherwise the setup.showWelcomePage
			// key decides, defaulting to true.
			if (showWelcome && !AppEnv.getInstance().isDebug())
			{
				setupState.setShowWelcomePage(Defaults.getBoolean("setup.showWelcomePage", true));
			}
		}
		// A single-element array lets the task report a change back; its value becomes the third
		// element of the result.
		LicenseGate gate = new LicenseGate(store, updateState);
		return new Pair(gate, status, changed[0]);
	}

	/**
	 * For an invalid or expired status, the stored license bytes are applied again. A null result
	 * from applyLicense counts as success, and the status is then read once more; in every other
	 * case the first status is returned.
	 */
	@NotNull
	private LicenseStatus resolveLicenseState(LicenseStore store, LicenseManager manager, LicenseTier tier)
	{
		LicenseStatus status = store.getStatus(tier, true);
		if (status == LicenseStatus.INVALID || status == LicenseStatus.EXPIRED)
		{
			byte[] bytes = store.getLicenseData();
			if (bytes != null && manager.applyLicense(bytes, false) == null)
			{
				status = store.getStatus(tier, true);
			}
		}
		LicenseStatus result = status;
		return result;
	}

	/**
	 * Turns disabled updates back to automatic for licensed users, then runs the tier, setup,
	 * version-expiry and state checks in that order.
	 */
	private void applyLicenseState(LicenseInfo licenseInfo, StartupSession session, MessageQueue messageQueue, Pair2 pair)
	{
		LicenseValidator validator = (LicenseValidator) pair.getFirst();
		LicenseStatus status = (LicenseStatus) pair.getSecond();
		LicenseTier tier = session.getContext().getLicenseTier();
		if (licenseInfo.isLicensed() && session.getContext().getUpdatePolicy().getMode() == UpdateMode.DISABLED)
		{
			session.getContext().getUpdatePolicy().setMode(UpdateMode.AUTOMATIC);
		}
		checkLicenseTier(licenseInfo, tier);
		checkLicenseSetup(licenseInfo, validator, messageQueue);
		checkVersionExpiry(licenseInfo, tier, messageQueue);
		reportLicenseState(AppEnv.getInstance(), status, validator, messageQueue);
	}

	/**
	 * Professional licenses and allowed tiers skip the check. A hard expiry shows a dialog with no
	 * way to continue, so the process exits. A soft expiry only queues a warning notice.
	 */
	private void checkVersionExpiry(LicenseInfo info, LicenseTier tier, MessageQueue messageQueue)
	{
		if (info.isProfessional() || LicenseTier.isAllowed(tier, info))
		{
			return;
		}
		AppEnv env = AppEnv.getInstance();
		if (env.isExpired(true))
		{
			showExpiryDialog("Version Expired", "This version of " + ProductInfo.getName() + " has expired for non-commercial use.", "Please use the most recent version from [https://www.examplesoft.example examplesoft.example].\n\nSome reasons are explained in [https://www.examplesoft.example/blog/?p=4148 this blog article].", true, env.getDownloadUrl(), false);
		}
		else if (env.isExpired(false))
		{
			LicenseExpiryNotice notice = new LicenseExpiryNotice(this, "too-old", null, "Please install the most recent version of " + ProductInfo.getName() + ".", MessageSeverity.WARNING, null, false, messageQueue, env);
			notice.post();
		}
	}

	/**
	 * macOS only; the tray icon is installed with the product name and the current repository
	 * reference.
	 */
	private void showTrayIcon(NorteRexApp app, @NotNull Display display)
	{
		if (!Platform.isMac())
		{
			return;
		}

		UiContext uiContext = ApplicationThread.getMain().getUiContext();
		TrayIcon trayIcon = new TrayIcon(app.getTrayHandler(), uiContext);
		new TrayIconSetup(this, app, uiContext, trayIcon).install(ProductInfo.getName(), app.getRepositoryModel().getRepositoryRef(), display);
	}

	/**
	 * The menu title starts as product name plus version; the refresh action adds the current
	 * repository reference after a " - ".
	 */
	private void createAppMenu(NorteRexApp app)
	{
		AppMenu menu = AppMenuFactory.create(app.getRepositoryModel().getRepositoryRef(), AppPlatform.getAppImage(), null, app.getMenuActions());
		menu.setTitle(ProductInfo.getName() + " " + AppEnv.getInstance().getVersionName());
		menu.setAction(() -> ShellDispatcher.dispatch(app.getWindowManager(), null));
		// the repository, application and tools items; refreshing shows the repository the app is on
		norterex.LoggingInit refreshTitle = new norterex.LoggingInit("Refresh") {
			@Override
			protected void execute() {
				menu.setTitle(ProductInfo.getName() + " " + AppEnv.getInstance().getVersionName() + " - " + app.getRepositoryModel().getRepositoryRef());
			}
		};
		menu.addContribution(new RepositoryMenuContributor(this, app, ApplicationThread.getMain().getUiContext(), refreshTitle));
	}

	/**
	 * The Boolean is passed as canContinue: null skips the dialog, false makes it final, and true
	 * lets the user go on.
	 */
	private void checkBetaExpiry()
	{
		Boolean betaExpiry = AppEnv.getInstance().getBetaExpired();
		if (betaExpiry != null)
		{
			showExpiryDialog("Beta Version Expired", "This beta version expired.", "Please download and install a new one or a release version.", false, "https://www.examplesoft.example/norterex/preview", betaExpiry);
		}
	}

	/**
	 * When the coordinator handles the launch, the method returns, and neither the updater result
	 * is stored nor the runnable run here; otherwise the result is stored first and then the
	 * runnable runs.
	 */
	private void runUnlessLauncherActive(@NotNull NorteRexApp app, @NotNull Runnable runnable, @Nullable Boolean flag, @NotNull UiContext uiContext)
	{
		InstanceCoordinator coordinator = new InstanceCoordinator(app.getUpdateDir());
		if (coordinator.handleLaunch(app.getLaunchOptions().getMode(), runnable, AppEnv.getInstance(), app.getLicenseHolder().getLicense(), uiContext))
		{
			return;
		}
		app.setUpdaterResult(flag);
		runnable.run();
	}

	/**
	 * The task writes the user's choice into result[0]. The method returns only when continuing is
	 * allowed and chosen; otherwise the UI thread is disposed and the process exits with -1.
	 */
	private void showExpiryDialog(String title, String message, String details, boolean closable, String url, boolean canContinue)
	{
		boolean[] result = new boolean[1];
		new AuthenticatedTask(this, title, message, url, canContinue, details, result, closable).run();
		if (canContinue && result[0])
		{
			return;
		}
		ApplicationThread.dispose();
		System.exit(-1);
	}

	/**
	 * All settings here are process-wide JGit static state, so they take effect for repositories
	 * opened afterwards.
	 */
	private void configureJgit()
	{
		// The setting is in MB and is converted to bytes, capped at Integer.MAX_VALUE; the default
		// 200 gives 209715200.
		int streamFileThreshold = (int) Math.min(new @QPropDescI(key = "core.jgit.streamFileThreshold", min = 50, max = 20000, def = 200, desc = "This option roughly specifies the maximum Git object size (in MB) to be loaded directly into memory. This helps to avoid out-of-memory-errors, but on the other hand certain operations may become extremely slow. This value may be used to tune performance, but it should be chosen with care!", alternates = "core.jgit.streamFileTreshold,core.jgit.stream-file-treshold") StreamFileThresholdProp(this).getValue() * 1024L * 1024L, Integer.MAX_VALUE);
		// JGit's file-store attribute cache holds up to 1000 paths with a purge factor of 0.5.
		FileStoreAttributes.configureAttributesPathCache(1000, 0.5f);
		// With the highest allowed value, 20000 MB becomes 20971520000 bytes, which the cap cuts
		// to 2147483647 before it is stored here.
		WindowCacheConfig config = new WindowCacheConfig();
		config.setStreamFileThreshold(streamFileThreshold);
		if (!BuildFlags.isRelease())
		{
			System.setProperty("jgit.debugOpenPacks", "true");
		}
		// Installing the config replaces JGit's global window cache settings, so the threshold
		// above has to be set before this call.
		config.install();
		// The limit is in bytes; with the default 1000000, larger files are left out of
		// similarity-based rename detection.
		norterex.RenameDetector2.setFileSizeLimit(new @QPropDescI(key = "core.jgit.similarityFileSizeLimit", def = 1000000, desc = "The detection of renamed files is by default disabled for very large files. Use this option to adjust when a file is considered 'large'. The value should be given in bytes.", alternates = "core.jgit.similarity-file-size-limit") SimilarityFileSizeLimitProp(this).getValue());
		norterex.RenameDetector2.setExactRenameMaxMatrixSize(new @QPropDescI(key = "core.jgit.rename.maxMatrixSize", def = 100000000, desc = "Under certain circumstances an expensive rename detection matrix has to be built which is limited in size by this system property.") RenameMatrixSizeProp(this).getValue());
		// FS.DISALLOW_READ_PIPE (BuildFlags.disallowReadPipe) has no equivalent in stock JGit; the line is dropped.
	}

	/**
	 * The hgext directory is deleted and rebuilt on every start. A failure to create it throws
	 * IOException, which leaves launchMainInstance and reaches the handler in launchGui.
	 */
	private void resetHgExtDir(AppDirectories appDirs) throws IOException
	{
		Logger2 log = LogFactory.getLogger("norterex.startup");
		Path path = appDirs.getSettingsDir().resolve("hgext");
		if (Files.exists(path))
		{
			log.info("removing " + path + " recursively");
			FileRemover.deleteRecursively(path, false);
		}
		if (IoUtil.createDirectory(path))
		{
			log.info("create " + path);
			HgExtInstaller.install(path);
			return;
		}
		throw new IOException("Could not create " + path);
	}

	/**
	 * Uses the system Git user.email when present. Otherwise it takes the address between angle
	 * brackets in Mercurial's ui.username, if exactly one '<' and one '>' appear in that order.
	 * Example: "Dev <dev@host>" gives "dev@host", while "<>" gives nothing. Config errors are
	 * logged and the next source is tried.
	 */
	private void checkUserEmail(StartupSession session, Options options)
	{
		Logger2 log = LogFactory.getLogger("norterex.startup");
		try
		{
			FileBasedConfig systemConfig = RepoConfig.loadSystemConfigs(FileOps.detectFileSystem(session.getContext().getGitSettings().getGitExecutable()));
			String email = systemConfig.getString("user", null, "email");
			if (email != null)
			{
				ProductInfo.setUserEmail(email);
				return;
			}
		}
		catch (IOException | ConfigInvalidException e)
		{
			log.error("error loading user config", e);
		}
		Path path = session.getContext().getHgSettings().getExecutable();
		if (path != null)
		{
			ConfigFileReader reader = new ConfigFileReader(path, options);
			try
			{
				String userName = reader.load(null).getValue("ui", "username");
				if (userName != null)
				{
					int indexOf = userName.indexOf('<');
					int indexOf1 = userName.indexOf('>');

					if (indexOf >= 0 && indexOf1 >= 0 && userName.lastIndexOf('<') == indexOf && userName.lastIndexOf('>') == indexOf1 && indexOf <= indexOf1)
					{
						String name = PathUtils.trimToNull(userName.substring(indexOf + 1, indexOf1));
						if (name != null)
						{
							ProductInfo.setUserEmail(name);
						}
					}
				}
			}
			catch (GitException ex)
			{
				log.error(ex.getMessage(), ex);
			}
		}
	}

	@SneakyThrows
	private void configureSvnKit(AppDirectories appDirs)
	{
		// The first key wins, then the second spelling, and debug mode decides when neither is
		// set.
		boolean logging = Defaults.getBoolean("defaultConnectionLogging", Defaults.getBoolean("default-connection-logging", AppEnv.getInstance().isDebug()));
		Logger2 log = LogFactory.getLogger("norterex.svn");
		// Files.newOutputStream truncates an existing connection.log, so each start begins a new
		// log.
		PrintStream stream = logging ? new PrintStream(Files.newOutputStream(appDirs.getSettingsDir().resolve("connection.log"))) : null;
		SvnConnectionLog.init(new LoggerAdapter(this, log), stream);

		if (stream != null)
		{
			attachStreamLogger(new LogPrintStream(stream, LogLevel.DEBUG));
			stream.flush();
		}

		// A value given on the command line is kept; the default list is set only when the
		// property is absent.
		if (Defaults.getSystemProperty("svnkit.http.methods") == null)
		{
			System.setProperty("svnkit.http.methods", "Basic,NTLM,Digest,Negotiate");
		}
		if (!Defaults.getBoolean("debug.svn.skipCloneGeneratedFileCheck", false))
		{
			CloneCheck.enable();
		}
		IHTTPConnectionFactory factory = IHTTPConnectionFactory.DEFAULT;
		DAVRepositoryFactory.setup(new ProxyConnectionFactory(this, factory));
		// Clamped to 0..Integer.MAX_VALUE, with a default of 128 * 1024 = 131072 bytes.
		SvnAttributesConfig.setSizeThreshold(Defaults.getInt("svn.gitAttributesSizeThreshold", 0, Integer.MAX_VALUE, 128 * 1024));
		// The label joins the product id and the build date in milliseconds, so it changes with
		// every build.
		GitSvnRepository.setSourceLabel(AppEnv.getInstance().getProductId() + "-" + AppEnv.getInstance().getBuildDate().getTime());
		SvnCommitDefaults.setDefaultMessage(Defaults.getString("svn.defaultCommitMessage", null));
		return;
	}

	private void configureSslVerification()
	{
		if (Defaults.getBoolean("http.ssl.noVerify", false))
		{
			SslSettings.disableVerification();
		}
	}

	/**
	 * Unlike the SVN log, this checks only defaultConnectionLogging with a default of false; when
	 * on, git-ssh.log is truncated and starts fresh.
	 */
	private void configureSshLogging(AppDirectories appDirs) throws IOException
	{
		PrintStream stream = Defaults.getBoolean("defaultConnectionLogging", false) ? new PrintStream(Files.newOutputStream(appDirs.getSettingsDir().resolve("git-ssh.log"))) : null;
		SshLogging.setLogStream(stream);

		if (stream != null)
		{
			attachStreamLogger(new LogPrintStream(stream, LogLevel.DEBUG));
			stream.flush();
		}
	}

	/**
	 * Debug runs install the debug tools, and unless skipped, the status and cache checks as well;
	 * the topological graph debug flag depends on a separate build flag.
	 */
	private void initBackgroundServices()
	{
		TempFileCleaner.start();
		RepoPath.configure(BuildFlags.getRepoPathMode());

		if (AppEnv.getInstance().isDebug())
		{
			DebugTools.install();
			if (!BuildFlags.skipDebugChecks())
			{
				StatusScanner.enableAssertions();
				CacheInit.enable();
			}
		}

		if (BuildFlags.isDebugEnabled())
		{
			TopoGraphBuilder.enableDebug();
		}
	}

	/**
	 * Older settings folders are tried newest first, and the search stops at the first one that
	 * exists. 19.x folders hold YAML files; 18.2 and older hold the legacy files. On Linux, 18.1
	 * and older are looked up under ".norterex" in the user home. Version 5 and older are copied
	 * without norterex.properties.
	 */
	private boolean migrateSettings(Path path, SettingsMigrator migrator)
	{
		// The returned value is true as soon as one candidate folder exists, whether or not the
		// individual copies succeed.
		Path homeDir = userHomeDir;

		if (migrateSettingsFolder(homeDir.resolve("19.2"), path, migrator))
		{
			return true;
		}

		if (migrateSettingsFolder(homeDir.resolve("19.1"), path, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("18.2"), path, true, migrator))
		{
			return true;
		}

		// homeDir is replaced here, so this lookup and all later ones use the new root, while the
		// earlier three did not.
		if (Platform.isLinux())
		{
			homeDir = IoUtil.resolve(Defaults.userHome, ".norterex");
		}

		if (migrateLegacySettings(homeDir.resolve("18.1"), path, true, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("17.1"), path, true, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("17"), path, true, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("8.1"), path, true, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("8"), path, true, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("7.2"), path, true, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("7.1"), path, true, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("7"), path, true, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("6.5"), path, true, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("6"), path, true, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("5"), path, false, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("4.6"), path, false, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("4.5"), path, false, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("4"), path, false, migrator))
		{
			return true;
		}

		if (migrateLegacySettings(homeDir.resolve("3"), path, false, migrator))
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns false only for a missing source directory; an existing one is copied entry by entry
	 * and counts as migrated.
	 */
	private boolean migrateSettingsFolder(Path sourceDir, Path targetDir, SettingsMigrator migrator)
	{
		if (!Files.isDirectory(sourceDir))
		{
			return false;
		}

		copyEntry("passwords", sourceDir, targetDir);
		copyEntry("repository-cache", sourceDir, targetDir);
		copyEntry("norterex.properties", sourceDir, targetDir);
		copyEntry("my-words.dic", sourceDir, targetDir);
		copyEntry("accelerators.yml", sourceDir, targetDir);
		copyEntry("bugtracker.yml", sourceDir, targetDir);
		copyEntry("credentials.yml", sourceDir, targetDir);
		copyEntry("hosting-providers.yml", sourceDir, targetDir);
		copyEntry("notifications.yml", sourceDir, targetDir);
		copyEntry("preferences.yml", sourceDir, targetDir);
		copyEntry("repositories.yml", sourceDir, targetDir);
		copyEntry("repository-grouping.yml", sourceDir, targetDir);
		copyEntry("tools.yml", sourceDir, targetDir);
		copyEntry("ui-config.yml", sourceDir, targetDir);
		copyEntry("ui-state.yml", sourceDir, targetDir);
		// The license goes through the migrator rather than a plain copy, so only a recognised
		// license file is imported.
		importLicenseFile(sourceDir, migrator);
		return true;
	}

	/**
	 * The same pattern for the older XML layout; withProperties decides whether
	 * norterex.properties is copied too.
	 */
	private boolean migrateLegacySettings(Path sourceDir, Path targetDir, boolean withProperties, SettingsMigrator migrator)
	{
		if (!Files.isDirectory(sourceDir))
		{
			return false;
		}

		copyEntry("passwords", sourceDir, targetDir);
		if (withProperties)
		{
			copyEntry("norterex.properties", sourceDir, targetDir);
		}
		copyEntry("my-words.dic", sourceDir, targetDir);
		copyEntry("bugtracker-settings.xml", sourceDir, targetDir);
		copyFile(sourceDir.resolve("bucktracker-settings.xml"), targetDir.resolve("bugtracker-settings.xml"));
		copyEntry("accelerators.xml", sourceDir, targetDir);
		copyEntry("confirmations.xml", sourceDir, targetDir);
		copyEntry("credentials.xml", sourceDir, targetDir);
		copyEntry("hostingProviders.xml", sourceDir, targetDir);
		copyEntry("notifications.xml", sourceDir, targetDir);
		copyEntry("projects.xml", sourceDir, targetDir);
		copyEntry("repositories.xml", sourceDir, targetDir);
		copyEntry("repository-cache.xml", sourceDir, targetDir);
		copyEntry("settings.xml", sourceDir, targetDir);
		copyEntry("tools.xml", sourceDir, targetDir);
		copyEntry("ui-config.xml", sourceDir, targetDir);
		copyEntry("ui-settings.xml", sourceDir, targetDir);
		importLicenseFile(sourceDir, migrator);
		return true;
	}

	/**
	 * Only a file the migrator recognises as a license is imported; read errors and license errors
	 * are ignored, so a bad license never stops migration.
	 */
	private void importLicenseFile(Path dir, SettingsMigrator migrator)
	{
		try
		{
			Path licensePath = dir.resolve("license");
			if (migrator.isLicenseFile(licensePath))
			{
				migrator.importLicense(licensePath);
			}
		}
		catch (IOException | LicenseException e)
		{
			/* Ignore illegal license. */
		}
	}

	private void initServicesMain(StartupSession session, MessageQueue messageQueue, Options options)
	{
		session.getContext().getBackgroundServices().start(AppSystem.getScheduler(), messageQueue, options);
	}

	/**
	 * Asks only when updates are disabled and the prompt flag is set; only an answer of Enable
	 * switches the policy to automatic.
	 */
	private static void checkAutoUpdatePrompt(@NotNull AppContext appContext)
	{
		if (appContext.getUpdatePolicy().getMode() != UpdateMode.DISABLED)
		{
			return;
		}
		if (!AutoUpdateFlags.promptEnabled)
		{
			return;
		}
		if (!MessageDialogs.confirm("sgApplicationCheckForNewVersionsAutomatically", StringResources.getDialogTitle(), "Do you want to check for new versions automatically?", "The automatic check for updates has been disabled in the Preferences, probably done with an older version.", "Enable", false, ApplicationThread.getMain().getUiContext()))
		{
			return;
		}
		appContext.getUpdatePolicy().setMode(UpdateMode.AUTOMATIC);
	}

	private static void runUpdateCheck(@NotNull AppDirectories appDirs, @NotNull LicenseSource licenseSource, @NotNull Options options, @NotNull AppContext appContext, @Nullable CommandServerHandle serverHandle, @NotNull UpdateState updateState)
	{
		UpdateSettings settings = UpdateSettings.DEFAULT;
		UiContext uiContext = ApplicationThread.getMain().getUiContext();
		// Requires a valid status for the tier or a licensed license; otherwise no check is
		// created.
		if (licenseSource.getStatus(appContext.getLicenseTier(), true) == LicenseStatus.VALID || licenseSource.getLicense().isLicensed())
		{
			LicenseInfo licenseInfo = licenseSource.getLicense();
			UpdateCheck check = UpdateCheck.create(NorteRexApp.createUpdateInfo(licenseInfo, appContext, updateState), settings, NorteRexApp.createEnvironment(appDirs, serverHandle != null ? serverHandle.getPort() : -1, null), new RemoteVersionCheckerOptions(licenseInfo, options, uiContext), options, uiContext);
			// A null check means nothing needs to run.
			if (check != null)
			{
				new SettingsTask(check).run();
			}
		}
	}

	private static void logSystemInfo(Logger2 log)
	{
		DiagnosticsDump.dumpSystemProperties(log, Charsets.DEFAULT);
		log.info("Environment variables:");
		DiagnosticsDump.dumpEnvironment(log, Charsets.DEFAULT);
		DiagnosticsDump.dumpClassLoader(NorteRexLauncher.class.getClassLoader(), log, Charsets.DEFAULT);
		// 1048576 is 1024 * 1024, so a 4294967296-byte heap limit is logged as 4096m.
		log.info("Max memory: " + (Runtime.getRuntime().maxMemory() / 1048576L) + "m");
		log.info("Max processors: " + Runtime.getRuntime().availableProcessors());
		DiagnosticsDump.dumpRuntimeInfo(log, Charsets.DEFAULT);
	}

	/**
	 * Inserts addedKey right after existingKey only if existingKey exists and addedKey is absent.
	 * Example: existingKey at index 3 puts addedKey at 4, and a second call changes nothing.
	 */
	private static void insertConfigEntryAfter(ConfigFile config)
	{
		int keyIndex = config.indexOf(ConfigKeys.existingKey);
		if (keyIndex >= 0 && config.indexOf(ConfigKeys.addedKey) < 0)
		{
			config.insert(keyIndex + 1, ConfigKeys.addedKey);
		}
	}

	/**
	 * Both push submodule keys are turned into system keys and checked separately.
	 */
	private static void checkSubmoduleProperties(MessageQueue messageQueue)
	{
		warnObsoleteProperty(Defaults.toSystemKey("core.push.recurseSubmodules"), messageQueue);
		warnObsoleteProperty(Defaults.toSystemKey("core.push.recurseSubmodulesCheck"), messageQueue);
	}

	private static void warnObsoleteProperty(String name, MessageQueue messageQueue)
	{
		if (Defaults.getSystemProperty(name) != null)
		{
			// The message id includes the property name, so each obsolete property gets its own
			// entry in the queue.
			SubmoduleWarning warning = new SubmoduleWarning("obsolete-system-property-" + name, null, "System property '" + name + "' is not supported anymore.", MessageSeverity.WARNING, null, true, messageQueue);
			warning.post();
		}
	}
}

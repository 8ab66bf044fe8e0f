package norterex;

import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;

import com.miratra.io.CharsetReaderWriterFactory;
import com.miratra.norterex.Accelerators;
import com.miratra.norterex.StartupSession;
import com.miratra.norterex.UpdateState;

/**
 * Central access to application-wide services. Every getter except getApplicationState is declared
 * non-null.
 */
public interface ServiceLocator extends ServiceProvider
{
	StartupState getApplicationState();

	@NotNull
	MenuActions getCommandRegistry();

	@NotNull
	ConfigFile getConfigFile();

	@NotNull
	ConfigNode getSettings();

	@NotNull
	ConfigNode getDefaultSettings();

	@NotNull
	ThemeManager getThemeManager();

	/** The theme support of the windows: the theme manager. */
	@NotNull
	default ThemeManager getThemeSupport() {
		return getThemeManager();
	}

	@NotNull
	MessageQueue getNotificationCenter();

	@NotNull
	HeaderImageProvider getHeaderImageProvider();

	@NotNull
	WindowHost getViewRegistry();

	@NotNull
	SelectionContext getSelectionContext();

	@NotNull
	TriggerWatcher getTriggerWatcher();

	@NotNull
	UpdateState getUpdateChecker();

	@NotNull
	Executor getCommandExecutor();

	@NotNull
	RepoLister getRepositoryRegistry();

	@NotNull
	Options getOptions();

	@NotNull
	TaskRunner getTaskScheduler();

	@NotNull
	ViewContext2 getSecondaryViewContext();

	@NotNull
	Accelerators getKeyBindings();

	@NotNull
	UrlValidator getWindowManager();

	@NotNull
	MessageQueue getMessageQueue();

	@NotNull
	ViewFactory getViewFactory();

	@NotNull
	ActionContext getActionContext();

	@NotNull
	ToolRegistry getToolRegistry();

	/** The details of the known repositories, kept between runs. */
	@NotNull
	RepositoryDetailsProvider getRepositoryDetails();

	@NotNull
	OutputController getCommandHistory();

	@NotNull
	GitSettings getGitSettings();

	/**
	 * Opens a session on the repository of environment with the configured git executable; close it when done.
	 */
	@NotNull
	ClientEnvironment openEnvironment(@NotNull GitEnvironment environment, @NotNull UiContext uiContext);

	/**
	 * Tells listeners of changed settings keys ("settings.preferences", "settings.accelerators"...).
	 */
	@NotNull
	SelectionContext getHistoryModel();

	@NotNull
	LicenseManager getLicenseManager();

	/**
	 * Runs work in the background; the same as {@link #getCommandExecutor()}.
	 */
	@NotNull
	Executor getExecutor();

	/**
	 * The stored configuration views read their settings section from.
	 */
	@NotNull
	ConfigStore getConfigStore();

	/**
	 * The stored view preferences; the same as {@link #getSecondaryViewContext()}.
	 */
	@NotNull
	ViewContext2 getPreferences();

	/**
	 * The preferences the hosting providers (pull requests, issues, build status, reviews) read.
	 */
	@NotNull
	HostingPreferences getIssueTracker();

	/**
	 * What the pull request review handler needs: availability, date format, dialog sizes.
	 */
	@NotNull
	ReviewContext getReviewService();

	/**
	 * The commit message drafts and message histories of all repositories.
	 */
	@NotNull
	NotesStore getStatusTracker();

	/**
	 * The background tasks the program is running, shown in its task list.
	 */
	@NotNull
	BackgroundTasks getBackgroundTasks();

	/**
	 * The tools of tools.yml; the same as {@link #getToolRegistry()}.
	 */
	@NotNull
	ToolRegistry getToolsConfig();

	/**
	 * Opens and closes repository handles by directory.
	 */
	@NotNull
	HandleSource getFileWatcher();

	/**
	 * The time source views measure durations with.
	 */
	@NotNull
	Clock getPreferences2();

	/**
	 * The list of known repositories; the same as {@link #getRepositoryRegistry()}.
	 */
	@NotNull
	RepoLister getRepositoryManager();

	/**
	 * Runs the git executable of the Git settings.
	 */
	@NotNull
	FileOps getCommandLauncher();

	/**
	 * What start-up checks use: running once the UI is up, and the preferences.
	 */
	@NotNull
	SetupCheck getExternalTools();

	/**
	 * The licence the program runs with.
	 */
	@NotNull
	LicenseSource getRegistration();

	/**
	 * A context for a command run from a window: interactive ones may ask the user through uiContext.
	 */
	@NotNull
	CommandContext createCommandContext(boolean interactive, @NotNull UiContext uiContext);

	/**
	 * The lock that lets one task at a time open or change the repository at location, across all
	 * windows; the same lock for the same directory.
	 */
	@NotNull
	Lock getRepositoryLock(@NotNull RepositoryLocation location);

	/**
	 * What the program keeps for the repository at location while it runs, across all windows;
	 * the same for the same directory.
	 */
	@NotNull
	RepositoryConfig getRepositoryConfig(@NotNull RepositoryLocation location);

	/**
	 * The repositories opened lately, kept in the settings.
	 */
	@NotNull
	RecentRepositories getRecentRepositories();

	/**
	 * The git settings and git sessions, for windows that run git.
	 */
	@NotNull
	GitStorage getStorage();

	/**
	 * The known repositories a window's root selection chooses from.
	 */
	@NotNull
	RepoLister getRootSelectionSupport();

	/**
	 * The settings session the program runs with.
	 */
	@NotNull
	StartupSession getSession();

	/**
	 * The window manager as menus see it; the same as {@link #getWindowManager()}.
	 */
	@NotNull
	ShellDispatcher getWindowFactory();

	/**
	 * The program's model: the settings its repositories are worked with and its start-up state.
	 */
	@NotNull
	AppModel getModel();

	/**
	 * The hosting provider integrations configured in hosting-providers.yml.
	 */
	@NotNull
	HostingProviders getHostingProviders();

	/**
	 * The registrar of the main menu's actions; the same as {@link #getCommandRegistry()}.
	 */
	@NotNull
	MenuActions getActionRegistry();

	/**
	 * How diff previews compare lines.
	 */
	@NotNull
	DiffSettings getDiffSettings();

	/**
	 * The same as {@link #createCommandContext(boolean, UiContext)}.
	 */
	@NotNull
	default CommandContext getCredentialsProvider(boolean interactive, @NotNull UiContext uiContext) {
		return createCommandContext(interactive, uiContext);
	}

	/** The app's repository selection, which each log window's task queue listens to. */
	@NotNull
	RepositorySelectionModel getSelectionModel();

	/** Pull requests are served by the review service. */
	@NotNull
	default ReviewContext getPullRequestSupport() {
		return getReviewService();
	}

	/** The git-flow settings are kept in the config store. */
	@NotNull
	default ConfigStore getGitFlow() {
		return getConfigStore();
	}

	/** The hosting providers, which the problem checks run against. */
	@NotNull
	default HostingProviders getHookRunner() {
		return getHostingProviders();
	}

	/** The update settings the problem dialogs offer. */
	@NotNull
	default UpdateSettings getDialogFactory(@NotNull UiContext uiContext) {
		return UpdateSettings.DEFAULT;
	}

	/** The stage and unstage actions are registered with the app's actions. */
	@NotNull
	default MenuActions getStagingSupport() {
		return getActionRegistry();
	}

	/** Conflicts are shown with the diff settings. */
	@NotNull
	default DiffSettings getConflictSolver() {
		return getDiffSettings();
	}

	/** Commit details open through the view factory. */
	@NotNull
	default ViewFactory getCommitDetailsFactory() {
		return getViewFactory();
	}

	/** Commands run through the git command launcher. */
	@NotNull
	default FileOps getCommandSupport(@NotNull CommandFilter filter) {
		return getCommandLauncher();
	}

	/** Documents are read and written as UTF-8, or in the encoding detected when asked to. */
	@NotNull
	default StreamFactory getBlameSupport() {
		return (location, autoDetect) -> new CharsetReaderWriterFactory(StandardCharsets.UTF_8, null, autoDetect, CodingErrorAction.REPLACE);
	}

	/** Dates are shown in the default date and time format. */
	@NotNull
	default LoadSettings getSyntaxSupport() {
		return DateFormat::getDateTimeInstance;
	}

	/** The settings a window hands to its panels: the app keeps none beyond the preferences. */
	@NotNull
	default Configuration getExternalDiff() {
		return Configuration.NONE;
	}

	/** Tool windows (the annotate view) are top-level windows. */
	@NotNull
	default ToolContext getToolContext() {
		return new ToolContext(null);
	}

	/** The text viewers of the program's views, made with the text components' settings. */
	@NotNull
	TextViewerRegistry getTextViewerRegistry();

	/** Tells listeners of changed preference keys; the same as {@link #getHistoryModel()}. */
	@NotNull
	default SelectionContext getPreferenceRegistry() {
		return getHistoryModel();
	}

	/** The window layout preferences, those of {@link #getPreferences()}. */
	@NotNull
	default Workbench getWorkbench() {
		return getPreferences().getWorkbench();
	}

	/**
	 * The application's services: this locator; a repository window's services give the
	 * application's.
	 */
	@NotNull
	default ServiceLocator getServices() {
		return this;
	}

	/**
	 * Opens a file of a repository in the program's file view: the window manager.
	 */
	@NotNull
	default UrlValidator getFileOpener() {
		return getWindowManager();
	}

	/**
	 * Opens windows (shells) for a repository's, file's or branch's log: the window manager.
	 */
	@NotNull
	default UrlValidator getShellLauncher() {
		return getWindowManager();
	}

	/**
	 * The options rebases remember (section "rebase" of preferences.yml).
	 */
	@NotNull
	default ConfigNode getRebaseSupport() {
		return getSettings().section("rebase");
	}

	/**
	 * The options bisects remember (section "bisect" of preferences.yml).
	 */
	@NotNull
	default ConfigNode getBisectSupport() {
		return getSettings().section("bisect");
	}

	/**
	 * The options the clean dialog remembers (section "clean" of preferences.yml).
	 */
	@NotNull
	default ConfigNode getCleaner() {
		return getSettings().section("clean");
	}

	/**
	 * The stored server credentials (credentials.yml of the settings).
	 */
	@NotNull
	default StartupSession.Credentials getRepositoryData() {
		return getSession().getCredentials();
	}

	/**
	 * QC support; nothing says what QC connects to, so it is off.
	 */
	@NotNull
	default QcBridge getQcSupport() {
		return QcBridge.DISABLED;
	}

	/**
	 * The tree model of a repository window; the application has none.
	 */
	@NotNull
	default TreeModel getTreeModel() {
		throw new IllegalStateException("a tree model belongs to a repository window");
	}

	/**
	 * The menus of a repository window; the application has none.
	 */
	@NotNull
	default WindowMenus getMenus() {
		throw new IllegalStateException("menus belong to a repository window");
	}

	/**
	 * The event log of a repository window; the application has none.
	 */
	@NotNull
	default EventLog getEventLog() {
		throw new IllegalStateException("an event log belongs to a repository window");
	}

	/**
	 * What the program keeps for the repository of a repository window; the application has none.
	 */
	@NotNull
	default RepositoryConfig getRepositoryConfig() {
		throw new IllegalStateException("a repository's config belongs to a repository window");
	}
}

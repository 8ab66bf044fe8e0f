package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.Accelerators;
import com.miratra.norterex.UpdateState;

/**
 * Central access to application-wide services. Every getter except getApplicationState is declared
 * non-null.
 */
public interface ServiceLocator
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

	@NotNull
	OutputController getCommandHistory();

	@NotNull
	GitSettings getGitSettings();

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
	 * A context for a command run from a window: interactive ones may ask the user through uiContext.
	 */
	@NotNull
	CommandContext createCommandContext(boolean interactive, @NotNull UiContext uiContext);
}

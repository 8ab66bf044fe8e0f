package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Central access to application-wide services. Every getter except getApplicationState is declared
 * non-null.
 */
public interface ServiceLocator
{
	ApplicationState getApplicationState();

	@NotNull
	CommandRegistry getCommandRegistry();

	@NotNull
	ConfigFile getConfigFile();

	@NotNull
	ConfigNode getSettings();

	@NotNull
	ConfigNode getDefaultSettings();

	@NotNull
	ThemeManager getThemeManager();

	@NotNull
	NotificationCenter getNotificationCenter();

	@NotNull
	HeaderImageProvider getHeaderImageProvider();

	@NotNull
	ViewRegistry getViewRegistry();

	@NotNull
	SelectionContext getSelectionContext();

	@NotNull
	TriggerWatcher getTriggerWatcher();

	@NotNull
	UpdateChecker getUpdateChecker();

	@NotNull
	CommandExecutor getCommandExecutor();

	@NotNull
	RepositoryRegistry getRepositoryRegistry();

	@NotNull
	Options getOptions();

	@NotNull
	TaskScheduler getTaskScheduler();

	@NotNull
	ViewContext2 getSecondaryViewContext();

	@NotNull
	KeyBindings getKeyBindings();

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
	CommandHistory getCommandHistory();

	@NotNull
	GitSettings getGitSettings();
}

/*
 * Answers every ServiceLocator lookup for one repository window by delegation and holds no state
 * beyond the two delegates given at construction. The six lookups about the window itself (action
 * context, model, tree model, menus, event log and the location-free repository config) go to the
 * Window. Every other method, including getServices, forwards unchanged to the application's
 * locator. Nothing is cached, so each call asks its delegate again and sees whatever that delegate
 * returns at that moment.
 */
package norterex;

import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.Accelerators;
import com.miratra.norterex.StartupSession;
import com.miratra.norterex.UpdateState;

/**
 * The services of one repository window: the application's, and the window's own parts (its
 * action context, tree model, menus, event log and the model of its repository).
 */
public final class WindowServices implements ServiceLocator {
    /**
     * The application-wide locator: the target of every method that is not about this window's own
     * parts.
     */
    @NotNull
    private final ServiceLocator app;
    /**
     * The window's own parts: the only source for the six window-specific getters below.
     */
    @NotNull
    private final Window window;

    /**
     * The window's own parts.
     */
    public interface Window {
        /**
         * The action context of this window, which getActionContext hands out as is.
         */
        @NotNull
        ActionContext getActionContext();

        @NotNull
        TreeModel getTreeModel();

        @NotNull
        WindowMenus getMenus();

        @NotNull
        EventLog getEventLog();

        /**
         * The model of the repository this window shows, which getModel hands out.
         */
        @NotNull
        AppModel getModel();

        /**
         * The configuration of the window's own repository, unlike the application's
         * getRepositoryConfig(location), which looks one up by location.
         */
        @NotNull
        RepositoryConfig getRepositoryConfig();
    }

    /**
     * Both delegates are stored without checks; only the annotations rule out null, so a null here
     * would fail only at the first delegated call.
     */
    public WindowServices(@NotNull ServiceLocator app, @NotNull Window window) {
        this.app = app;
        this.window = window;
    }

    /** The application's services. */
    @NotNull
    @Override
    public ServiceLocator getServices() {
        // Returns the delegate itself rather than this object, so lookups made through it never
        // reach the window's parts.
        return app;
    }

    @NotNull
    @Override
    public ActionContext getActionContext() {
        // Window-specific: comes from the Window, not the application, so two windows over one
        // application can answer differently.
        return window.getActionContext();
    }

    @NotNull
    @Override
    public AppModel getModel() {
        // Window-specific: the window's model.
        return window.getModel();
    }

    @NotNull
    @Override
    public TreeModel getTreeModel() {
        return window.getTreeModel();
    }

    @NotNull
    @Override
    public WindowMenus getMenus() {
        return window.getMenus();
    }

    @NotNull
    @Override
    public EventLog getEventLog() {
        return window.getEventLog();
    }

    @NotNull
    @Override
    public RepositoryConfig getRepositoryConfig() {
        // The no-argument overload is answered by the window; the overload taking a
        // RepositoryLocation goes to the application.
        return window.getRepositoryConfig();
    }

    @Override
    public StartupState getApplicationState() {
        // Unlike most getters here, this one has no @NotNull, so whatever the application returns,
        // null included, passes through.
        return app.getApplicationState();
    }

    @Override
    public @NotNull MenuActions getCommandRegistry() {
        return app.getCommandRegistry();
    }

    @Override
    public @NotNull ConfigFile getConfigFile() {
        return app.getConfigFile();
    }

    @Override
    public @NotNull ConfigNode getSettings() {
        return app.getSettings();
    }

    @Override
    public @NotNull ConfigNode getDefaultSettings() {
        return app.getDefaultSettings();
    }

    @Override
    public @NotNull ThemeManager getThemeManager() {
        return app.getThemeManager();
    }

    @Override
    public @NotNull MessageQueue getNotificationCenter() {
        return app.getNotificationCenter();
    }

    @Override
    public @NotNull HeaderImageProvider getHeaderImageProvider() {
        return app.getHeaderImageProvider();
    }

    @Override
    public @NotNull WindowHost getViewRegistry() {
        // Comes from the application, not the window: the WindowHost the window manager finds
        // windows in.
        return app.getViewRegistry();
    }

    @Override
    public @NotNull SelectionContext getSelectionContext() {
        return app.getSelectionContext();
    }

    @Override
    public @NotNull TriggerWatcher getTriggerWatcher() {
        return app.getTriggerWatcher();
    }

    @Override
    public @NotNull UpdateState getUpdateChecker() {
        return app.getUpdateChecker();
    }

    @Override
    public @NotNull Executor getCommandExecutor() {
        // The application's command executor. The window adds no executor of its own.
        return app.getCommandExecutor();
    }

    @Override
    public @NotNull RepoLister getRepositoryRegistry() {
        return app.getRepositoryRegistry();
    }

    @Override
    public @NotNull Options getOptions() {
        return app.getOptions();
    }

    @Override
    public @NotNull TaskRunner getTaskScheduler() {
        return app.getTaskScheduler();
    }

    @Override
    public @NotNull ViewContext2 getSecondaryViewContext() {
        return app.getSecondaryViewContext();
    }

    @Override
    public @NotNull Accelerators getKeyBindings() {
        return app.getKeyBindings();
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
        return app.getViewFactory();
    }

    @Override
    public @NotNull ToolRegistry getToolRegistry() {
        return app.getToolRegistry();
    }

    @Override
    public @NotNull RepositoryDetailsProvider getRepositoryDetails() {
        return app.getRepositoryDetails();
    }

    @Override
    public @NotNull OutputController getCommandHistory() {
        return app.getCommandHistory();
    }

    @Override
    public @NotNull GitSettings getGitSettings() {
        return app.getGitSettings();
    }

    @Override
    public @NotNull ClientEnvironment openEnvironment(@NotNull GitEnvironment environment, @NotNull UiContext uiContext) {
        // Both arguments go to the application unchanged; the caller must pass the UI context it
        // wants, and the window supplies none of its own.
        return app.openEnvironment(environment, uiContext);
    }

    @Override
    public @NotNull SelectionContext getHistoryModel() {
        return app.getHistoryModel();
    }

    @Override
    public @NotNull LicenseManager getLicenseManager() {
        return app.getLicenseManager();
    }

    @Override
    public @NotNull Executor getExecutor() {
        return app.getExecutor();
    }

    @Override
    public @NotNull ConfigStore getConfigStore() {
        return app.getConfigStore();
    }

    @Override
    public @NotNull ViewContext2 getPreferences() {
        return app.getPreferences();
    }

    @Override
    public @NotNull HostingPreferences getIssueTracker() {
        return app.getIssueTracker();
    }

    @Override
    public @NotNull ReviewContext getReviewService() {
        return app.getReviewService();
    }

    @Override
    public @NotNull NotesStore getStatusTracker() {
        return app.getStatusTracker();
    }

    @Override
    public @NotNull BackgroundTasks getBackgroundTasks() {
        return app.getBackgroundTasks();
    }

    @Override
    public @NotNull ToolRegistry getToolsConfig() {
        return app.getToolsConfig();
    }

    @Override
    public @NotNull HandleSource getFileWatcher() {
        return app.getFileWatcher();
    }

    @Override
    public @NotNull Clock getPreferences2() {
        return app.getPreferences2();
    }

    @Override
    public @NotNull RepoLister getRepositoryManager() {
        return app.getRepositoryManager();
    }

    @Override
    public @NotNull FileOps getCommandLauncher() {
        return app.getCommandLauncher();
    }

    @Override
    public @NotNull SetupCheck getExternalTools() {
        return app.getExternalTools();
    }

    @Override
    public @NotNull LicenseSource getRegistration() {
        return app.getRegistration();
    }

    @Override
    public @NotNull CommandContext createCommandContext(boolean interactive, @NotNull UiContext uiContext) {
        // Forwarded as is; interactive and uiContext come only from the caller.
        return app.createCommandContext(interactive, uiContext);
    }

    @Override
    public @NotNull Lock getRepositoryLock(@NotNull RepositoryLocation location) {
        // The lock for a location comes from the application, so every window forwarding through
        // it asks the same source for that location's lock.
        return app.getRepositoryLock(location);
    }

    @Override
    public @NotNull RepositoryConfig getRepositoryConfig(@NotNull RepositoryLocation location) {
        // The location overload: resolved by the application for any repository, not only this
        // window's own.
        return app.getRepositoryConfig(location);
    }

    @Override
    public @NotNull RecentRepositories getRecentRepositories() {
        return app.getRecentRepositories();
    }

    @Override
    public @NotNull GitStorage getStorage() {
        return app.getStorage();
    }

    @Override
    public @NotNull RepoLister getRootSelectionSupport() {
        return app.getRootSelectionSupport();
    }

    @Override
    public @NotNull StartupSession getSession() {
        // The application's startup session, passed through unchanged.
        return app.getSession();
    }

    @Override
    public @NotNull ShellDispatcher getWindowFactory() {
        return app.getWindowFactory();
    }

    @Override
    public @NotNull HostingProviders getHostingProviders() {
        return app.getHostingProviders();
    }

    @Override
    public @NotNull MenuActions getActionRegistry() {
        return app.getActionRegistry();
    }

    @Override
    public @NotNull DiffSettings getDiffSettings() {
        return app.getDiffSettings();
    }

    @Override
    public @NotNull RepositorySelectionModel getSelectionModel() {
        return app.getSelectionModel();
    }

    @Override
    public @NotNull TextViewerRegistry getTextViewerRegistry() {
        // Like every lookup after getRepositoryConfig(), this one is answered by the application.
        return app.getTextViewerRegistry();
    }
}

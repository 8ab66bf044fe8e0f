/*
 * Interface that hands out, one getter each, the collaborators of a single repository context:
 * history and branch models, workspace roots, credentials, option, config and cache stores, the
 * executor and lock, listeners, actions, licence state, registries and application-wide settings.
 * Every getter is marked NotNull, so implementations must always return a value and callers do no
 * null checks. Apart from the getters, one method creates a new tracker per call, and two more
 * return the context as a ContextHandle and a TagInfo.
 */
package norterex;

import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.ApplicationConfig;
import com.miratra.sc.application.ApplicationSettings;

/**
 * Hosts a repository context: the per-repository hub typed as its host, serving the repository's
 * models, stores, settings and licence state.
 */
public interface ContextHost {
    @NotNull
    HistoryModel getHistoryModel();

    @NotNull
    RepositoryRefProvider getRepositoryRefProvider();

    /** Resolved through the provider on each call. */
    @NotNull
    RepositoryRef getRepositoryRef();

    @NotNull
    Executor getExecutor();

    @NotNull
    ConfigFile getConfigFile();

    @NotNull
    WorkspaceRoot getWorkspaceRoot();

    @NotNull
    WorkspaceRoot getSecondaryWorkspaceRoot();

    @NotNull
    WorkspaceRoot getTertiaryWorkspaceRoot();

    @NotNull
    Credentials getCredentials();

    @NotNull
    CredentialStore getCredentialStore();

    /**
     * Callers that acquire this lock must release it themselves, as the Lock contract requires;
     * the interface does not say what it guards.
     */
    @NotNull
    Lock getLock();

    @NotNull
    RepoIndex getRepoIndex();

    @NotNull
    BranchProvider getBranchProvider();

    @NotNull
    OptionsStore getOptionsStore();

    @NotNull
    Options getOptions();

    @NotNull
    MessageQueue getMessageQueue();

    @NotNull
    ConfigStore getConfigStore();

    @NotNull
    Listeners getListeners();

    @NotNull
    ActionContext getActionContext();

    @NotNull
    ActionSet getActionSet();

    @NotNull
    LicenseTier getLicenseTier();

    @NotNull
    LicenseSource getLicenseSource();

    @NotNull
    CacheStore getCacheStore();

    @NotNull
    Cache getCache();

    @NotNull
    TaskMonitor getTaskMonitor();

    @NotNull
    PluginRegistry getPluginRegistry();

    @NotNull
    ToolRegistry getToolRegistry();

    @NotNull
    RepoInfo getRepoInfo();

    @NotNull
    Clock getClock();

    @NotNull
    SessionHolder getSessionStore();

    @NotNull
    UpdatePolicy getUpdatePolicy();

    @NotNull
    GitSettings getGitSettings();

    @NotNull
    HandleSource getHandleSource();

    @NotNull
    ConfigSource getConfigSource();

    @NotNull
    ApplicationConfig getApplicationConfig();

    @NotNull
    ApplicationSettings getApplicationSettings();

    /** A tracker with a fresh command runner for the item. */
    @NotNull
    Tracker createTracker(@NotNull Labelled nameable, boolean interactive);

    @NotNull
    ContextHandle asContextHandle();

    @NotNull
    TagInfo asTagInfo();
}

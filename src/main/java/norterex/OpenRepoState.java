package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state of an open repository that its context reads: session, credentials, data, actions,
 * tasks and settings.
 */
public interface OpenRepoState {
    @NotNull
    SessionInfo getSessionInfo();

    @NotNull
    CredentialStore getCredentialStore();

    /** The display settings the views of the repository format with. */
    @NotNull
    ViewSettings getDisplaySettings();

    @NotNull
    Credentials getCredentials();

    @NotNull
    OpenRepoData getRepoData();

    @NotNull
    ActionSet getActionSet();

    @NotNull
    ActionContext getActionContext();

    @NotNull
    TaskMonitor getTaskMonitor();

    @NotNull
    SessionHolder getSessionHolder();

    @NotNull
    UpdatePolicy getUpdatePolicy();

    @NotNull
    Cache getCache();

    @NotNull
    GitSettings getGitSettings();

    @NotNull
    RefStore getRefStore();
}

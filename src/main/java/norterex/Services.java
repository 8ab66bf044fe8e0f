package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.ApplicationConfig;
import com.miratra.sc.application.ApplicationSettings;

/**
 * The application services a repository context delegates to: options, messages, licensing,
 * status and the repository ref.
 */
public interface Services {
    @NotNull
    RepositoryRefProvider getRepositoryRefProvider();

    @NotNull
    ToolbarService getToolbarService();

    @NotNull
    Options getOptions();

    @NotNull
    MessageQueue getMessageQueue();

    @NotNull
    LicenseTier getLicenseTier();

    /** The licence manager; its licence info decides the restricted features. */
    @NotNull
    LicenseManager getLicensing();

    @NotNull
    BackgroundTasks getBackgroundTasks();

    @NotNull
    StatusProvider getStatusProvider();

    @NotNull
    StatusModel getStatusModel();

    @NotNull
    SetupCheck getSetupCheck();

    @NotNull
    ApplicationConfig getApplicationConfig();

    @NotNull
    ApplicationSettings getApplicationSettings();

    /** The UI context the dialogs of a job open in. */
    @NotNull
    UiContext getUiContext();

    /** The user's stored preferences, e.g. the revert dialog's last choice. */
    @NotNull
    PreferenceStore getPrefs();

    /** Runs the Git jobs of the window. */
    @NotNull
    JobRunner getJobs();

    /** The repository's stored flags, e.g. "don't show again" choices. */
    @NotNull
    default RepositoryRef getRepositoryRef() {
        return getRepositoryRefProvider().getRepositoryRef();
    }
}

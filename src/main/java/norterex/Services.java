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
}

/*
 * Adapts a window's ActionContext to the Services and ViewContext interfaces. Each call looks the
 * service up again through the context's job runner or service locator instead of caching it.
 * Share and resources are empty implementations, and type lookup always returns null.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.ApplicationConfig;
import com.miratra.sc.application.ApplicationSettings;

/**
 * The {@link Services} and {@link ViewContext} of a repository window's action context, for the
 * flows that take them (the revert dialog's flow). The window has no toolbar service, licence
 * tier, status, set-up check or application config of its own to give; asking for them fails.
 */
final class ActionContextServices implements Services, ViewContext {
    private final ActionContext context;

    ActionContextServices(@NotNull ActionContext context) {
        this.context = context;
    }

    @Override
    public @NotNull RepositoryRefProvider getRepositoryRefProvider() {
        // The job runner is fetched when this method runs, and its getRepositoryRef serves as the
        // provider, so later lookups go to that runner.
        return context.getJobRunner()::getRepositoryRef;
    }

    @Override
    public @NotNull Options getOptions() {
        return context.getServiceLocator().getOptions();
    }

    @Override
    public @NotNull MessageQueue getMessageQueue() {
        return context.getServiceLocator().getMessageQueue();
    }

    @Override
    public @NotNull LicenseManager getLicensing() {
        return context.getServiceLocator().getLicenseManager();
    }

    @Override
    public @NotNull BackgroundTasks getBackgroundTasks() {
        return context.getServiceLocator().getBackgroundTasks();
    }

    @Override
    public @NotNull UiContext getUiContext() {
        return context.getUiContext();
    }

    @Override
    public @NotNull PreferenceStore getPrefs() {
        return context.getServiceLocator().getPreferences().getPrefs();
    }

    @Override
    public @NotNull JobRunner getJobs() {
        return context.getJobRunner();
    }

    @Override
    public @NotNull ToolbarService getToolbarService() {
        // These throw despite the not-null return type, so a flow given this object must not ask
        // for them.
        throw unavailable("toolbar service");
    }

    @Override
    public @NotNull LicenseTier getLicenseTier() {
        throw unavailable("licence tier");
    }

    @Override
    public @NotNull StatusProvider getStatusProvider() {
        throw unavailable("status provider");
    }

    @Override
    public @NotNull StatusModel getStatusModel() {
        throw unavailable("status model");
    }

    @Override
    public @NotNull SetupCheck getSetupCheck() {
        throw unavailable("set-up check");
    }

    @Override
    public @NotNull ApplicationConfig getApplicationConfig() {
        throw unavailable("application config");
    }

    @Override
    public @NotNull ApplicationSettings getApplicationSettings() {
        throw unavailable("application settings");
    }

    @Override
    public @NotNull ViewShare getShare() {
        // A new empty implementation on each call, so only the interface's default methods answer.
        return new ViewShare() {
        };
    }

    @Override
    public @NotNull ViewResources getResources() {
        return new ViewResources() {
        };
    }

    @Override
    public @NotNull Display getDisplay() {
        // SWT's default display, which SWT creates if none exists yet.
        return Display.getDefault();
    }

    @Override
    public @Nullable Object get(@NotNull Class<?> type) {
        // Returns null for every type.
        return null;
    }

    @NotNull
    private static UnsupportedOperationException unavailable(@NotNull String what) {
        // Returns the exception rather than throwing it, so that call sites can write throw
        // unavailable(...). The compiler accepts that as the end of a method that must return a
        // value.
        return new UnsupportedOperationException("A repository window's actions have no " + what + ".");
    }
}

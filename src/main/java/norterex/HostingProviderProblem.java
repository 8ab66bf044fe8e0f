/*
 * A repository problem naming the hosting provider a remote points to, with two links whose option
 * strings are made once per instance: Configure dismisses the problem and opens the hosting
 * providers preferences page, while Do not show again dismisses it passing true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Suggests configuring the integration of a hosting provider that a remote of the repository
 * points to; the link opens the hosting provider preferences.
 */
final class HostingProviderProblem extends RepositoryProblem {
    private final HostingProvider provider;
    private final SetupCheck setupCheck;
    private final UiContext uiContext;
    /**
     * These link option strings are what onOptionChosen matches the chosen option against by
     * equals, so any other option is ignored.
     */
    private final String configureOption = createOption("configure");
    private final String dismissOption = createOption("dismiss");

    HostingProviderProblem(String id, String category, String title, MessageSeverity severity, NotificationSink notificationSink, boolean dismissible, ProblemContext problemContext, @NotNull HostingProvider provider, @NotNull SetupCheck setupCheck, @NotNull UiContext uiContext) {
        super(id, category, title, severity, notificationSink, dismissible, problemContext);
        this.provider = provider;
        this.setupCheck = setupCheck;
        this.uiContext = uiContext;
    }

    @Override
    public void describe(@NotNull MessageSink messageSink) {
        // Names the provider twice: first with its host in parentheses, then bare as the name of
        // the integration.
        messageSink.append("A remote of the repository is hosted at " + provider.getDisplayName(true) + ". Configure the "
                + provider.getDisplayName(false) + "-integration to work with its pull requests.");
        messageSink.newLines(2);
        messageSink.appendLink("Configure", configureOption);
        messageSink.append("  ");
        messageSink.appendLink("Do not show again", dismissOption);
    }

    @Override
    public void onOptionChosen(@NotNull String option) {
        if (configureOption.equals(option)) {
            // Dismisses with false before opening the preferences, unlike the other link, which
            // passes true.
            dismiss(false);
            setupCheck.showPreferences(PreferencesPage.HOSTING_PROVIDERS, uiContext);
        } else if (dismissOption.equals(option)) {
            dismiss(true);
        }
    }
}

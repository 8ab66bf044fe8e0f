package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The "Open Preferences" answer to the no-Git-configured question: opens the preferences at the
 * Git executable.
 */
final class NoGitConfiguredHandler extends Callback {
    private final UrlValidator windowManager;
    private final UiContext uiContext;

    NoGitConfiguredHandler(@NotNull UrlValidator windowManager, @NotNull UiContext uiContext) {
        this.windowManager = windowManager;
        this.uiContext = uiContext;
    }

    @Override
    protected void onConfirm() {
        windowManager.context.getRemoteVersionTarget().showPreferences(PreferencesPage.EXECUTABLE, uiContext);
    }
}

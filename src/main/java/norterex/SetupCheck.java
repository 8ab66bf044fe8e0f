package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a start-up check needs from the running app: to wait until the app is ready and to open
 * the preferences.
 */
public interface SetupCheck {
    void runWhenReady(@NotNull Runnable runnable);

    void showPreferences(@NotNull PreferencesPage page, @NotNull UiContext uiContext);
}

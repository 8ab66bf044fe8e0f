package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the log window's actions, among them the tool menus, in step with the tool preferences.
 */
final class LogPreferencesListener implements PreferencesListener {
    private final LogView view;
    private final ToolRegistry tools;

    LogPreferencesListener(@NotNull LogView view, @NotNull ToolRegistry tools) {
        this.view = view;
        this.tools = tools;
    }

    /**
     * Does nothing before the window's actions exist.
     */
    @Override
    public void update() {
        if (view.actions != null) {
            view.actions.update();
        }
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The log window's reload action: enabled while a repository is selected.
 */
final class LogReloadAction implements ReloadAction {
    private final LogView view;
    private boolean enabled;

    LogReloadAction(@NotNull LogView view) {
        this.view = view;
    }

    @Override
    public void update() {
        enabled = view.treeModelStore.getSelectedModel() != null;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

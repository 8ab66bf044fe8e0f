package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The build status from the hosting provider for the log window's repositories, with the action handler that runs
 * its actions.
 */
public final class BuildStatusProvider {
    private final HostingPreferences hosting;
    private final TreeModelStore treeModelStore;
    private final LogView view;
    private final ErrorHandler errorHandler;
    @Nullable
    private ActionHandler actionHandler;

    public BuildStatusProvider(@NotNull HostingPreferences hosting, @NotNull TreeModelStore treeModelStore, @NotNull LogView view, @NotNull ErrorHandler errorHandler) {
        this.hosting = hosting;
        this.treeModelStore = treeModelStore;
        this.view = view;
        this.errorHandler = errorHandler;
    }

    public void setActionHandler(@NotNull ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Nullable
    public ActionHandler getActionHandler() {
        return actionHandler;
    }
}

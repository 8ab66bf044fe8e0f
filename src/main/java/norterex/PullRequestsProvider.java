package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies a log window with the pull requests of its repository's hosting. The action handler that
 * acts on them is created after the provider and set back on it.
 */
public final class PullRequestsProvider {
    @Nullable
    private ActionHandler actionHandler;

    public PullRequestsProvider(@NotNull HostingPreferences hosting, @NotNull TreeModelStore treeModelStore, @NotNull LogView view, @NotNull ProgressTracker progressTracker, @NotNull ErrorHandler errorHandler) {
    }

    public void setActionHandler(@NotNull ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }
}

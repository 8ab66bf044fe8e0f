package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands out the current repository's models and settings to the parts that watch a repository
 * from outside its window, such as the problem scheduler's link monitor.
 */
interface ContextSupplier {

    @NotNull TreeModel getCurrentRepository();

    @NotNull UiContext getSettings();

    @NotNull BranchView getHistory();

    @NotNull ViewContext getOptions();

    @Nullable RepoEntry findFor(CacheKey key);

    @NotNull Options getStatus();

    @NotNull CommandContext getWorkingState(boolean b);

    /** Returns a new watcher on each call. */
    @NotNull PathConsumer createWatcher();

    @NotNull ChangeListModelFactory getBranchModel();

    /** Refreshes the one repository, if it is still listed. */
    void addRepository(@NotNull Repository2 repository);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories a window shows, with the queue its work on them runs in.
 */
public interface RepositoriesView {
    @NotNull
    TaskGroup getTaskQueue();

    /**
     * Shows the repository in the window (from any thread).
     */
    void addRepository(@NotNull Repository2 repository);
}

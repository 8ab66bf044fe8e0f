package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * The repository data a log window loads in the background and reports on; the window's tree
 * model store is created with it. Nothing is cached yet: no caller asks it for data.
 */
public final class RepoCache {
    public RepoCache(@NotNull LogView view, @NotNull ViewFactory viewFactory, @NotNull Executor executor, @NotNull MessageQueue messageQueue) {
    }
}

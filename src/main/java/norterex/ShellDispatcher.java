package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The window manager as seen by menus: opens a repository or a new window.
 */
public interface ShellDispatcher extends RepositoryWindowOpener {
    @NotNull
    AppFrame openRepository(@NotNull Repository2 repository, @Nullable AppFrame window, boolean forceNewWindow, boolean activate);

    /**
     * Opens (or reuses) a window of the given mode, restoring its repositories.
     */
    @NotNull
    static AppFrame dispatch(@NotNull ShellDispatcher dispatcher, @Nullable WindowMode mode) {
        return dispatcher.openOptionsWindow(mode, null, true);
    }
}

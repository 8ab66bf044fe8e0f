package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens repositories in windows, reusing a window that already shows them. Called on the UI
 * thread.
 */
public interface RepositoryWindowOpener {
    void openPath(@NotNull Path path, @Nullable WindowMode mode, boolean select);

    @NotNull
    AppFrame openOptionsWindow(@Nullable WindowMode mode, @Nullable Boolean gitWindow, boolean restoreRepositories);

    void openRepositories(@NotNull Set repositories, @Nullable AppFrame window, @Nullable WindowMode mode, boolean forceNewWindow, boolean ignoreOpenWindows);

    void openRepositoryInView(@NotNull Repository2 repository, AppFrame window, WindowMode mode);
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told by the log window's git engine when a git command changed a repository; asks the window
 * for a full refresh of that repository.
 */
final class LogEngineListener {
    private final LogView view;

    LogEngineListener(@NotNull LogView view) {
        this.view = view;
    }

    void repositoryChanged(@NotNull java.nio.file.Path path) {
        view.refresh(true, java.util.Collections.singleton(RefreshScope.ALL), RefreshMode.DEFAULT, path);
    }
}

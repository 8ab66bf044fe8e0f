package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repository item of the application menu: opens a repository window (the window manager
 * brings up one that is open, or opens a new one).
 */
public final class RepositoryActions {
    private RepositoryActions() {
    }

    @NotNull
    public static LoggingInit create(@NotNull UrlValidator windows, @NotNull UiContext uiContext) {
        return new LoggingInit("Repository Window") {
            @Override
            protected void execute() {
                ShellDispatcher.dispatch(windows, WindowMode.main);
            }
        };
    }
}

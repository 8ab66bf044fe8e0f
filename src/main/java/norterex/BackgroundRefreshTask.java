/*
 * Holds one open repository with its path, scopes and refresh mode; run hands them to the log
 * view's refreshInBackground together with the caller's operation context and progress monitor.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;

import org.eclipse.jgit.lib.ProgressMonitor;
import org.jetbrains.annotations.NotNull;

/**
 * Refreshes one open repository of a log window in the background; the window counts these
 * tasks as idle work.
 */
public class BackgroundRefreshTask {
    private final LogView view;
    private final Path path;
    private final CommandFilter commandFilter;
    private final OpenRepository repository;
    private final Collection scopes;
    private final RefreshMode mode;

    public BackgroundRefreshTask(@NotNull LogView view, @NotNull Path path, @NotNull CommandFilter commandFilter, @NotNull OpenRepository repository, @NotNull Collection scopes, @NotNull RefreshMode mode) {
        this.view = view;
        this.path = path;
        this.commandFilter = commandFilter;
        this.repository = repository;
        this.scopes = scopes;
        this.mode = mode;
    }

    /**
     * The path as given at construction; run does not read it.
     */
    @NotNull
    public Path getPath() {
        return path;
    }

    /**
     * Runs on the caller's thread, and any GitException from the view's refresh passes straight to
     * the caller.
     */
    public void run(@NotNull OperationContext taskContext, @NotNull ProgressMonitor monitor) throws GitException {
        view.refreshInBackground(repository, scopes, mode, null, taskContext, monitor);
    }
}

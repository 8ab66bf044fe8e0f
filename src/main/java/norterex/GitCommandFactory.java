package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The git command factory of a log window (not the {@link JobRunner} of a task queue): its
 * commands run on the window's git engine under its progress tracker, with the configured
 * hosting providers and the window's workbench; resetColumns resets the log table's columns.
 */
public final class GitCommandFactory {
    @NotNull
    private final ProgressTracker progressTracker;
    @NotNull
    private final ClientFactory gitEngine;
    @NotNull
    private final HostingProviders hostingProviders;
    @NotNull
    private final Workbench workbench;
    @NotNull
    private final Runnable resetColumns;

    public GitCommandFactory(@NotNull ProgressTracker progressTracker, @NotNull ClientFactory gitEngine, @NotNull HostingProviders hostingProviders,
                             @NotNull Workbench workbench, @NotNull Runnable resetColumns) {
        this.progressTracker = progressTracker;
        this.gitEngine = gitEngine;
        this.hostingProviders = hostingProviders;
        this.workbench = workbench;
        this.resetColumns = resetColumns;
    }
}

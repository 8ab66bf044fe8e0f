package norterex;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the log window's git commands with the configured git executable and shows their
 * problems in the window's channel.
 */
public final class CommandRunner {
    /**
     * The command that loads the log.
     */
    public static final String LOG_COMMAND = "log";

    private final GitEngine gitEngine;
    private final ProcessLauncher processLauncher;
    private final Supplier<Path> gitExecutable;
    private final CommandOutputFilter outputFilter;
    private final GitService gitService;
    private final FileOps fileOps;
    private final MessageQueue messageQueue;
    private final LogCommand logCommand;
    private final ViewFactory viewFactory;
    private final UiContext uiContext;

    public CommandRunner(@NotNull GitEngine gitEngine, @NotNull ProcessLauncher processLauncher, @NotNull Supplier<Path> gitExecutable, @NotNull CommandOutputFilter outputFilter, @NotNull GitService gitService,
            @NotNull FileOps fileOps, @NotNull MessageQueue messageQueue, @NotNull LogCommand logCommand, @NotNull ViewFactory viewFactory, @NotNull UiContext uiContext) {
        this.gitEngine = gitEngine;
        this.processLauncher = processLauncher;
        this.gitExecutable = gitExecutable;
        this.outputFilter = outputFilter;
        this.gitService = gitService;
        this.fileOps = fileOps;
        this.messageQueue = messageQueue;
        this.logCommand = logCommand;
        this.viewFactory = viewFactory;
        this.uiContext = uiContext;
    }

    /**
     * Null when no git executable is configured.
     */
    public Path getGitExecutable() {
        return gitExecutable.get();
    }
}

package norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs git for a log window: opens the git session of a repository, queues its commands on the
 * window's task queue and logs them to the output pane. As an executor it runs work on that
 * queue.
 */
public final class GitEngine extends ClientFactory implements Executor {
    private final TaskQueue taskQueue;
    private final GitStorage storage;
    private final CommandFilter commandFilter;
    private final OutputController output;
    private final LogEngineListener listener;

    public GitEngine(@NotNull TaskQueue taskQueue, @NotNull GitStorage storage, @NotNull CommandFilter commandFilter, @NotNull OutputController output, @NotNull LogEngineListener listener) {
        this.taskQueue = taskQueue;
        this.storage = storage;
        this.commandFilter = commandFilter;
        this.output = output;
        this.listener = listener;
    }

    /**
     * The caller closes the session.
     */
    @Override
    @NotNull
    public ClientEnvironment createClientEnvironment(@NotNull GitEnvironment environment) {
        return storage.openEnvironment(environment, commandFilter.getUiContext());
    }

    @NotNull
    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    @NotNull
    public OutputController getOutput() {
        return output;
    }

    /**
     * Called after a command changed the repository at path.
     */
    public void repositoryChanged(@NotNull Path path) {
        listener.repositoryChanged(path);
    }

    /**
     * Queues the work on the window's task queue; it is dropped once the queue is disposed.
     */
    @Override
    public void execute(@NotNull Runnable command) {
        taskQueue.submit(filter -> command.run());
    }
}

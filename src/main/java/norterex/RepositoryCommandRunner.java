package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a git command line in a repository of the window, in the window's task group; the command
 * line, its output and its exit code go to the window's output view, and onDone then runs on the
 * UI thread with the exit code.
 */
public final class RepositoryCommandRunner {
    @NotNull
    private final FileOps executor;
    @NotNull
    private final TaskGroup taskGroup;
    @NotNull
    private final Consumer<String> output;

    public RepositoryCommandRunner(@NotNull FileOps executor, @NotNull TaskGroup taskGroup, @NotNull Consumer<String> output) {
        this.executor = executor;
        this.taskGroup = taskGroup;
        this.output = output;
    }

    /**
     * Queues "git command arguments..." in the repository's directory.
     */
    public void run(@NotNull GitEnvironment root, @NotNull String command, @NotNull List<String> arguments,
                    @Nullable Consumer<Integer> onDone) {
        taskGroup.execute(() -> {
            final int exitCode = execute(root, command, arguments);
            if (onDone != null) {
                ApplicationThread.invokeLater(() -> onDone.accept(exitCode));
            }
        });
    }

    /**
     * Runs the command on the calling thread and returns its exit code.
     */
    public int execute(@NotNull GitEnvironment root, @NotNull String command, @NotNull List<String> arguments) {
        output.accept("> git " + command + " " + String.join(" ", arguments));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final int exitCode = executor.execute(command, root.getPath(), out, err, InputStream.nullInputStream(), false, null,
                null, CommandObserver.DEFAULT, arguments.toArray(new String[0]));
        final String text = out.toString(StandardCharsets.UTF_8) + err.toString(StandardCharsets.UTF_8);
        if (!text.isEmpty()) {
            output.accept(text);
        }
        if (exitCode != 0) {
            output.accept("git " + command + " exited with " + exitCode);
        }
        return exitCode;
    }
}

package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The output side of one git run: the handler that gets the output lines, and the text fed to
 * the process's standard input (none when null).
 */
public class CommandResult {
    private final ProcessOutputHandler handler;
    @Nullable
    private final String input;

    public CommandResult(@NotNull ProcessOutputHandler handler, @Nullable String input) {
        this.handler = handler;
        this.input = input;
    }

    @NotNull
    public ProcessOutputHandler getHandler() {
        return handler;
    }

    @NotNull
    InputStream openInput() {
        return new ByteArrayInputStream(input == null ? new byte[0] : input.getBytes(StandardCharsets.UTF_8));
    }

    /** The error lines git printed, or null when it printed none. */
    @Nullable
    public String getErrorText() {
        return handler.getErrorText();
    }

    /**
     * The exception for "git command" that ended with exitCode; git's error text is its detail, or,
     * when git printed none, its output (where it tells e.g. a merge's conflicts).
     */
    @NotNull
    public GitException createException(@NotNull String command, int exitCode) {
        return new GitException("git " + command + " failed with exit code " + exitCode,
                getErrorText() != null ? getErrorText() : handler.getOutputText());
    }
}

package norterex;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs git commands; the git command classes take it beside the repository root.
 */
public interface GitContext {
    /**
     * Runs "git [-c ...] command args..." in workingDirectory and returns its exit code.
     */
    int execute(@NotNull String command, @NotNull Path workingDirectory, @Nullable OutputConsumer envConsumer,
                @NotNull OutputStream serverOut, @NotNull OutputStream serverErr, @NotNull InputStream serverIn,
                boolean inheritEnvironment, @Nullable String displayPassword, @Nullable CommitFilter commitFilter,
                @NotNull CommandObserver commandObserver, String... args);
}

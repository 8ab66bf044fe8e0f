package norterex;

import java.nio.file.Path;
import java.util.List;

import com.miratra.io.IoUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "COMMAND PATH" of a second start ({@link FileCommandHandler}, {@link StatusCommandHandler}): opens the
 * repository at PATH in a window of the mode (null: the preferred kind). An existing window with the
 * repository is brought to front instead.
 */
abstract class RepositoryPathCommandHandler implements CommandServerHandle.Handler {
    private final String command;
    private final @Nullable WindowMode mode;
    private final RepositoryWindowOpener opener;

    RepositoryPathCommandHandler(@NotNull String command, @Nullable WindowMode mode, @NotNull RepositoryWindowOpener opener) {
        this.command = command;
        this.mode = mode;
        this.opener = opener;
    }

    @Override
    @Nullable
    public String handle(@NotNull String command, @NotNull List<String> args) {
        if (!this.command.equals(command)) {
            return null;
        }
        String arg = CommandServer.arg(args, 0);
        Path path = arg != null ? IoUtil.toPath(arg) : null;
        if (path == null) {
            return CommandServer.ERROR + " expected a repository path";
        }
        ApplicationThread.invokeLater(() -> opener.openPath(path, mode, true));
        return CommandServer.OK;
    }
}

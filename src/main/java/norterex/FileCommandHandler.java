package norterex;

import java.nio.file.Path;
import java.util.List;

import com.miratra.io.IoUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "file PATH": opens the repository at PATH in a window of the preferred kind. An existing window with the repository is brought to front instead.
 */
public final class FileCommandHandler implements CommandServerHandle.Handler {
    static final String COMMAND = "file";

    private final RepositoryWindowOpener opener;

    public FileCommandHandler(@NotNull RepositoryWindowOpener opener) {
        this.opener = opener;
    }

    @Override
    @Nullable
    public String handle(@NotNull String command, @NotNull List<String> args) {
        if (!COMMAND.equals(command)) {
            return null;
        }
        String arg = CommandServer.arg(args, 0);
        Path path = arg != null ? IoUtil.toPath(arg) : null;
        if (path == null) {
            return CommandServer.ERROR + " expected a repository path";
        }
        ApplicationThread.invokeLater(() -> opener.openPath(path, null, true));
        return CommandServer.OK;
    }
}

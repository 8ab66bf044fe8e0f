package norterex;

import java.nio.file.Path;
import java.util.List;

import com.miratra.io.IoUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "status PATH": opens the repository at PATH in a main window, which shows its working tree status. An existing window with the repository is brought to front instead.
 */
public final class StatusCommandHandler implements CommandServerHandle.Handler {
    static final String COMMAND = "status";

    private final RepositoryWindowOpener opener;

    public StatusCommandHandler(@NotNull RepositoryWindowOpener opener) {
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
        ApplicationThread.invokeLater(() -> opener.openPath(path, WindowMode.main, true));
        return CommandServer.OK;
    }
}

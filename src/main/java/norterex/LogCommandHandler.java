package norterex;

import java.nio.file.Path;
import java.util.List;

import com.miratra.io.IoUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "log [PATH]" (the --log request of a second start): opens the repository at PATH in a log
 * window; an existing log window with the repository is brought to front instead. Without a path
 * a log window opens with the repositories restored.
 */
public final class LogCommandHandler implements CommandServerHandle.Handler {
    static final String COMMAND = OpenTarget.log.name();

    private final RepositoryWindowOpener opener;

    public LogCommandHandler(@NotNull RepositoryWindowOpener opener) {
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
        if (arg != null && path == null) {
            return CommandServer.ERROR + " invalid path '" + arg + "'";
        }
        if (path == null) {
            ApplicationThread.invokeLater(() -> opener.openOptionsWindow(WindowMode.log, true, true));
        } else {
            ApplicationThread.invokeLater(() -> opener.openPath(path, WindowMode.log, true));
        }
        return CommandServer.OK;
    }
}

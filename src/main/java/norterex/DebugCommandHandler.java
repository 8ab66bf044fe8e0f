package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "debug": opens an extra log window without a repository (registered only with the debug
 * features on).
 */
public final class DebugCommandHandler implements CommandServerHandle.Handler {
    static final String COMMAND = "debug";

    private final UrlValidator windowManager;

    public DebugCommandHandler(@NotNull UrlValidator windowManager) {
        this.windowManager = windowManager;
    }

    @Override
    @Nullable
    public String handle(@NotNull String command, @NotNull List<String> args) {
        if (!COMMAND.equals(command)) {
            return null;
        }
        ApplicationThread.invokeLater(windowManager::openStartupRepository);
        return CommandServer.OK;
    }
}

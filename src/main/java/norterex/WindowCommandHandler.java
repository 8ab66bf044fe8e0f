package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "window [TARGET]" (the --open or bare-path request of a second start): brings a reusable window
 * to front and opens TARGET in it (a repository path or a clone URL); without a target the window
 * restores its repositories.
 */
public final class WindowCommandHandler implements CommandServerHandle.Handler {
    static final String COMMAND = "window";

    private final StartupHandler handler;

    public WindowCommandHandler(@NotNull StartupHandler handler) {
        this.handler = handler;
    }

    @Override
    @Nullable
    public String handle(@NotNull String command, @NotNull List<String> args) {
        if (!COMMAND.equals(command)) {
            return null;
        }
        handler.openTarget(CommandServer.arg(args, 0));
        return CommandServer.OK;
    }
}

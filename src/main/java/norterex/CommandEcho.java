package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "echo ARGS": answers with its arguments, to see whether the command server is alive.
 */
public final class CommandEcho implements CommandServerHandle.Handler {
    static final String COMMAND = "echo";

    @Override
    @Nullable
    public String handle(@NotNull String command, @NotNull List<String> args) {
        return COMMAND.equals(command) ? String.join(" ", args) : null;
    }
}

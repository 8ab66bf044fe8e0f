package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The last handler: answers every command no other handler took with an error naming it.
 */
public final class CommandServerCommand implements CommandServerHandle.Handler {
    @Override
    @Nullable
    public String handle(@NotNull String command, @NotNull List<String> args) {
        return CommandServer.ERROR + " unknown command '" + command + "'";
    }
}

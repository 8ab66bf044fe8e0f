package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which git commands of a window are written to its status: only the listed ones.
 */
public final class CommandOutputFilter {
    private final SessionState sessionState;
    private final List<String> commands;

    public CommandOutputFilter(@NotNull SessionState sessionState, @NotNull List<String> commands) {
        this.sessionState = sessionState;
        this.commands = commands;
    }

    public boolean accepts(@NotNull String command) {
        return commands.contains(command);
    }
}

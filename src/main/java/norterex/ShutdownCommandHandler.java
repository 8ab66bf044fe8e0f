/*
 * Answers only the shutdown command by running the given Runnable and replying OK; it returns null
 * for every other command.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "shutdown": ends the running instance (sent by a newer start in development builds).
 */
public final class ShutdownCommandHandler implements CommandServerHandle.Handler {
    static final String COMMAND = "shutdown";

    private final Runnable shutdown;

    public ShutdownCommandHandler(@NotNull Runnable shutdown) {
        this.shutdown = shutdown;
    }

    @Override
    @Nullable
    public String handle(@NotNull String command, @NotNull List<String> args) {
        if (!COMMAND.equals(command)) {
            return null;
        }
        // The Runnable runs on the calling thread, so OK is returned only after it completes.
        shutdown.run();
        return CommandServer.OK;
    }
}

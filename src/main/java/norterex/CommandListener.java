package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told before an executor starts a git command.
 */
public interface CommandListener {
    CommandListener INSTANCE = executor -> {
    };

    void executeCommand(@NotNull FileOps executor);
}

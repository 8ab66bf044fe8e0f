package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Told about each command line before it runs, e.g. to show it in an output view.
 */
public interface CommandObserver {
    /** Logs the command line at debug level. */
    CommandObserver DEFAULT = (directory, arguments) -> {
        Logger2 log = LogFactory.getLogger("norterex.executable");
        if (log.isDebugEnabled()) log.debug("Running " + arguments + " in " + directory);
    };
    CommandObserver NONE = (directory, arguments) -> {
    };

    void showExecutedCommand(@NotNull Path directory, @NotNull List<String> arguments);
}

package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Controller of the Debug Log pane: records the window events that are written to the debug log,
 * so the pane lists them beside the log file.
 */
public final class DebugLogController {
    private final List<String> entries = new ArrayList<>();

    /**
     * Writes that the window of uiContext was opened to the given logger and the pane's entries.
     */
    public synchronized void log(@NotNull Logger2 logger, @NotNull UiContext uiContext) {
        final String entry = "Window opened: " + uiContext;
        logger.debug(entry);
        entries.add(entry);
    }
}

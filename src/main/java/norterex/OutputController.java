package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Controller of the Output pane: keeps the output lines of the program's commands, the
 * notification centre whose notices the pane lists too, and the window whose Output pane is shown.
 */
public final class OutputController {
    private final PreferenceStore2 settings;
    private final List<String> lines = new ArrayList<>();
    @Nullable
    private MessageQueue messageQueue;
    @Nullable
    private UiContext shownIn;

    public OutputController(@NotNull PreferenceStore2 settings) {
        this.settings = settings;
    }

    public void attach(@NotNull MessageQueue messageQueue) {
        this.messageQueue = messageQueue;
    }

    public synchronized void clear() {
        lines.clear();
    }

    /**
     * Shows the Output pane in the given window; only one window shows it at a time.
     */
    public void show(@NotNull UiContext uiContext) {
        shownIn = uiContext;
    }
}

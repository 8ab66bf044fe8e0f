package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the output of a git process line by line. Standard output goes to the monitor's log,
 * error lines are shown to the monitor as warnings; both are kept (see {@link #getErrorText()}).
 */
public class ProcessOutputHandler {
    protected static final Logger2 log = LogFactory.getLogger("norterex.command");

    private final ProgressMonitor2 monitor;
    private final StringBuilder errorText = new StringBuilder();
    private final StringBuilder outputText = new StringBuilder();

    public ProcessOutputHandler(@NotNull ProgressMonitor2 monitor) {
        this.monitor = monitor;
    }

    public void filterLine(@NotNull String line) {
        append(outputText, line);
        monitor.log(line);
    }

    public void filterError(@NotNull String line) {
        append(errorText, line);
        monitor.warning(line);
    }

    private static void append(@NotNull StringBuilder text, @NotNull String line) {
        if (!text.isEmpty()) {
            text.append('\n');
        }
        text.append(line);
    }

    /** The error lines seen so far, or null when there were none. */
    public String getErrorText() {
        return errorText.isEmpty() ? null : errorText.toString();
    }

    /** The output lines this handler saw (a subclass that takes them sees none), or null when there were none. */
    public String getOutputText() {
        return outputText.isEmpty() ? null : outputText.toString();
    }
}

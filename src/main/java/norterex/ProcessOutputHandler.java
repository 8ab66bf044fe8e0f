package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the output of a git process line by line. Standard output goes to the monitor's log,
 * error lines are kept (see {@link #getErrorText()}) and shown to the monitor as warnings.
 */
public class ProcessOutputHandler {
    protected static final Logger2 log = LogFactory.getLogger("norterex.command");

    private final ProgressMonitor2 monitor;
    private final StringBuilder errorText = new StringBuilder();

    public ProcessOutputHandler(@NotNull ProgressMonitor2 monitor) {
        this.monitor = monitor;
    }

    public void filterLine(@NotNull String line) {
        monitor.log(line);
    }

    public void filterError(@NotNull String line) {
        if (!errorText.isEmpty()) {
            errorText.append('\n');
        }
        errorText.append(line);
        monitor.warning(line);
    }

    /** The error lines seen so far, or null when there were none. */
    public String getErrorText() {
        return errorText.isEmpty() ? null : errorText.toString();
    }
}

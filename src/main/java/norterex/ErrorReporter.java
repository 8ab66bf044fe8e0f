package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports failures of background work that has no window at hand: logs them and shows the message
 * in an error dialog without a parent window.
 */
public final class ErrorReporter {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.error");

    public static final ErrorReporter instance = new ErrorReporter();

    private static final UiContext NO_WINDOW = new UiContext() {
    };

    private ErrorReporter() {
    }

    public void report(@Nullable String message, @NotNull Throwable ex) {
        LOG.error(message, ex);
        show(message != null ? message : ex.getClass().getSimpleName(), false);
    }

    /**
     * Nothing is shown once the task that met the failure was cancelled. detailsFromProgram tells
     * that the message comes from the git program.
     */
    public static void report(@NotNull Throwable ex, boolean detailsFromProgram, @NotNull CommitFilter filter) {
        if (filter.isCancelled()) {
            LOG.debug("Not reporting failure of a cancelled task", ex);
            return;
        }
        ExceptionHandler.handle(ex, detailsFromProgram, NO_WINDOW);
    }

    private static void show(@NotNull String message, boolean detailsFromProgram) {
        ApplicationThread.runOnUi(() -> MessageDialogs.showError("sgError", "Error", message, null, detailsFromProgram, NO_WINDOW));
    }
}

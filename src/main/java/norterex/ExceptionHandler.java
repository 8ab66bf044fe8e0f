package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a failed job to the user: logs it and shows its message in an error dialog over the
 * window that ran it, with git's error text when it failed in git.
 */
public final class ExceptionHandler {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.error");

    private ExceptionHandler() {
    }

    /**
     * May be called on any thread; the dialog opens on the UI thread. detailsFromProgram tells
     * that the message comes from the git program, not from us.
     */
    public static void handle(@NotNull Throwable ex, boolean detailsFromProgram, @NotNull UiContext uiContext) {
        LOG.warn(ex.getMessage(), ex);
        final String message = ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName();
        final String details = ex instanceof GitException git ? git.getDetails() : null;
        ApplicationThread.runOnUi(() -> MessageDialogs.showError("sgError", "Error", message, details, detailsFromProgram, uiContext));
    }
}

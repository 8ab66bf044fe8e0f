package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A start-up notice that writes its lines with fillLines and ends with appendFooter.
 */
public abstract class StartupWarning extends StartupTask {
    protected StartupWarning(@NotNull String id, String title, @NotNull String message, @NotNull MessageSeverity severity, EditAction editAction, boolean offerDontShowAgain, @NotNull MessageQueue queue) {
        super(id, title, message, severity, editAction, offerDontShowAgain, queue);
    }

    public abstract void fillLines(@NotNull MessageSink sink);

    @Override
    public void describe(@NotNull MessageSink sink) {
        fillLines(sink);
    }

    /**
     * The links every warning ends with: postpone and dismiss.
     */
    protected void appendFooter(@NotNull MessageSink sink) {
        appendPostponeLink(sink);
        appendSeparator(sink);
        appendDismissLink(sink);
    }
}

/*
 * A startup message about evaluation that keeps its owner and licence tier and, when described,
 * writes its message, a blank line and the dismiss link.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The evaluation reminder: until when the program may be evaluated, for the licence it names.
 */
final class DemoReminderNotification extends StartupTask {
    final UrlValidator owner;
    private final LicenseTier license;

    DemoReminderNotification(@NotNull UrlValidator owner, @NotNull String id, @Nullable String title, @NotNull String message, @NotNull MessageSeverity severity,
                             @Nullable EditAction editAction, boolean offerDontShowAgain, @NotNull MessageQueue queue, @NotNull LicenseTier license) {
        super(id, title, message, severity, editAction, offerDontShowAgain, queue);
        this.owner = owner;
        this.license = license;
    }

    @Override
    public void describe(@NotNull MessageSink sink) {
        sink.append(getMessage());
        // Two line breaks put one empty line between the message and the dismiss link.
        sink.newLines(2);
        appendDismissLink(sink);
    }
}

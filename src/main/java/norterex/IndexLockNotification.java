/*
 * Adds a delete link to a startup message: describe writes the message, a hint about the lock file
 * and the Delete and Dismiss links, and handleAction deletes the lock itself, passing any other
 * action to the superclass.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The notice about a repository whose index is locked by a .git/index.lock left behind: it offers
 * to delete the lock file.
 */
final class IndexLockNotification extends StartupTask {
    /**
     * The action of the Delete link; describe registers it and handleAction compares against it,
     * so both must use this value.
     */
    private static final String DELETE = "delete";

    final UrlValidator owner;
    private final Path lock;

    IndexLockNotification(@NotNull UrlValidator owner, @NotNull String id, @Nullable String title, @NotNull String message, @NotNull MessageSeverity severity,
                          @Nullable EditAction editAction, boolean offerDontShowAgain, @NotNull MessageQueue queue, @NotNull Path lock) {
        super(id, title, message, severity, editAction, offerDontShowAgain, queue);
        this.owner = owner;
        this.lock = lock;
    }

    @Override
    public void describe(@NotNull MessageSink sink) {
        sink.append(getMessage());
        sink.newLines(1);
        sink.append("If no other Git program is running on it, the lock file " + lock + " is left over from an aborted command.");
        sink.newLines(2);
        appendActionLink("Delete index.lock", DELETE, sink);
        appendSeparator(sink);
        appendDismissLink(sink);
    }

    @Override
    public void handleAction(@NotNull String action) {
        if (!DELETE.equals(action)) {
            super.handleAction(action);
            return;
        }
        try {
            // deleteIfExists also succeeds when the file is already gone, so the notice counts as
            // handled then; if deleting throws, it stays unhandled and the error is only logged.
            Files.deleteIfExists(lock);
            setHandled(true);
        } catch (IOException ex) {
            UrlValidator.LOG.error("Could not delete " + lock, ex);
        }
    }
}

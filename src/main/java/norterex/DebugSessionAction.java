/*
 * Writes the session's settings, then shows a message dialog whose details come from describe.
 * describe lists each known repository path, marked " (open)" when opened, and each top-level
 * preference key without its value.
 */
package norterex;

import java.util.Map;

import com.miratra.norterex.StartupSession;
import org.jetbrains.annotations.NotNull;

/**
 * Debug > Session (debug builds only): writes the session's settings out and shows what the
 * session holds: the known repositories and the top-level preference entries.
 */
final class DebugSessionAction extends LoggingInit {
    private final StartupSession session;

    DebugSessionAction(@NotNull StartupSession session) {
        super("Session");
        this.session = session;
    }

    @Override
    protected void execute() {
        // Writing comes first, so the dialog's statement that the settings were written already
        // holds when it appears.
        session.writeSettings(false);
        MessageDialogs.showMessage("debugSession", "Session", "The session's settings were written.", describe(session), true,
                ExternalToolHandlers.getActiveWindow());
    }

    @NotNull
    static String describe(@NotNull StartupSession session) {
        final StringBuilder text = new StringBuilder("Repositories:\n");
        for (Repository2 repository : session.getRepoLister().getAll()) {
            // Each line is two spaces and the path, followed by " (open)" for an opened
            // repository.
            text.append("  ").append(repository.getPath()).append(repository.isOpened() ? " (open)" : "").append('\n');
        }
        text.append("Preferences:\n");
        for (Map.Entry<String, Object> entry : session.getPreferenceMap().entrySet()) {
            text.append("  ").append(entry.getKey()).append('\n');
        }
        return text.toString();
    }
}

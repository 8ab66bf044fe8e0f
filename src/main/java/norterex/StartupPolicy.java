package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * What a new window does at start (section "startup" of preferences.yml): reopen the
 * repositories of the last session, else show the repository selection, and whether a new window
 * is a log window.
 */
public final class StartupPolicy {
    private final Map<String, Object> section;

    public StartupPolicy(@NotNull Map<String, Object> section) {
        this.section = section;
    }

    public boolean isReopenRepositories() {
        return !Boolean.FALSE.equals(section.get("reopenRepositories"));
    }

    public boolean isShowSelection() {
        return !Boolean.FALSE.equals(section.get("showSelection"));
    }

    public boolean prefersLogView() {
        return Boolean.TRUE.equals(section.get("logWindow"));
    }
}

package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Background fetch preferences (section "fetch" of preferences.yml): whether remotes are fetched
 * in the background and every how many minutes.
 */
public final class BackgroundFetchSetting {
    private final Map<String, Object> section;

    public BackgroundFetchSetting(@NotNull Map<String, Object> section) {
        this.section = section;
    }

    public boolean isEnabled() {
        return Boolean.TRUE.equals(section.get("enabled"));
    }

    public void setBackgroundFetchEnabled(boolean enabled) {
        section.put("enabled", enabled);
    }

    /**
     * Minutes between two fetches of a repository; 15 unless set (at least 1).
     */
    public int getIntervalMinutes() {
        return section.get("intervalMinutes") instanceof Number n ? Math.max(1, n.intValue()) : 15;
    }
}

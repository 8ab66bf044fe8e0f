package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Network preferences (section "network" of preferences.yml): the connect timeout in seconds,
 * default 20.
 */
public final class NetworkSettings {
    private final Map<String, Object> section;

    public NetworkSettings(@NotNull Map<String, Object> section) {
        this.section = section;
    }

    public int getConnectTimeoutMillis() {
        final Object value = section.get("connectTimeout");
        return (value instanceof Number number ? number.intValue() : 20) * 1000;
    }
}

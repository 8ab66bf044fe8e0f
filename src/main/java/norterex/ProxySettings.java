package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The HTTP proxy of the preferences (section "proxy" of preferences.yml: host, port); none when no
 * host is set.
 */
public final class ProxySettings {
    private final Map<String, Object> section;

    public ProxySettings(@NotNull Map<String, Object> section) {
        this.section = section;
    }

    @Nullable
    public String getHost() {
        final Object host = section.get("host");
        return host != null && !host.toString().isBlank() ? host.toString().trim() : null;
    }

    public int getPort() {
        final Object port = section.get("port");
        return port instanceof Number number ? number.intValue() : 8080;
    }
}

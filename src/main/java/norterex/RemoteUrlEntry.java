package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A hosting provider connection (hosting-providers.yml entry): its type and URL.
 */
public final class RemoteUrlEntry {
    private final Map<String, Object> values;

    public RemoteUrlEntry(@NotNull Map<String, Object> values) {
        this.values = values;
    }

    @NotNull
    public String getUrl() {
        final Object url = values.get("url");
        return url != null ? String.valueOf(url) : "";
    }
}

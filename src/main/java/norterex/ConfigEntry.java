package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One entry of a settings list (e.g. of credentials.yml), read from its map.
 */
public class ConfigEntry {
    protected final Map<String, Object> values;

    public ConfigEntry(@NotNull Map<String, Object> values) {
        this.values = values;
    }

    @Nullable
    public String getName() {
        return string("name");
    }

    @Nullable
    protected final String string(@NotNull String key) {
        final Object value = values.get(key);
        return value != null ? String.valueOf(value) : null;
    }
}

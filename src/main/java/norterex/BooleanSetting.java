package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A boolean stored under a key of a settings node, with a default for when nothing is stored.
 */
public final class BooleanSetting {
    private final String key;
    private final boolean defaultValue;
    private final ConfigNode settings;

    public BooleanSetting(@NotNull String key, boolean defaultValue, @NotNull ConfigNode settings) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.settings = settings;
    }

    public boolean get() {
        return settings.getBoolean(key, defaultValue);
    }

    public void set(boolean value) {
        settings.put(key, value);
    }
}

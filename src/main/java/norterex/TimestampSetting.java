package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A time in milliseconds stored under a key of a settings node; 0 when nothing is stored.
 */
public final class TimestampSetting {
    private final String key;
    private final ConfigNode settings;

    public TimestampSetting(@NotNull String key, @NotNull ConfigNode settings) {
        this.key = key;
        this.settings = settings;
    }

    public long get() {
        final Object value = settings.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value != null ? Long.parseLong(value.toString()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void set(long millis) {
        settings.put(key, millis);
    }
}

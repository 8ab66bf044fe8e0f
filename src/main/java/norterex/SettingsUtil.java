package norterex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes lists, strings and dates under a key of a settings node.
 */
public final class SettingsUtil {
    private SettingsUtil() {
    }

    /**
     * Adds the strings stored under key to list; nothing when there are none.
     */
    public static void loadList(@NotNull String key, @NotNull List list, @NotNull ConfigNode settings) {
        List<String> stored = settings.getStringList(key);
        if (stored != null) {
            list.addAll(stored);
        }
    }

    public static void read(@NotNull String key, @NotNull List list, @NotNull ConfigNode settings) {
        loadList(key, list, settings);
    }

    public static void storeList(@NotNull String key, @NotNull List list, @NotNull ConfigNode settings) {
        List<String> copy = new ArrayList<>();
        synchronized (list) {
            for (Object item : list) {
                copy.add(String.valueOf(item));
            }
        }
        settings.put(key, copy);
    }

    /**
     * Stores the value; null removes the key.
     */
    public static void putString(@NotNull String key, @Nullable String value, @NotNull ConfigNode settings) {
        settings.put(key, value);
    }

    public static void write(@NotNull String key, @Nullable String value, @NotNull ConfigNode settings) {
        putString(key, value, settings);
    }

    /**
     * The date stored as milliseconds since the epoch, or null when there is none or it is no number.
     */
    @Nullable
    public static Date getDate(@NotNull String key, @NotNull ConfigNode settings) {
        String value = settings.getString(key);
        if (value == null) {
            return null;
        }
        try {
            return new Date(Long.parseLong(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static void putDate(@NotNull String key, @Nullable Date date, @NotNull ConfigNode settings) {
        settings.put(key, date != null ? String.valueOf(date.getTime()) : null);
    }
}

package norterex;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings by key with a default. A key is looked up as the system property
 * {@link #toSystemKey(String) norterex.KEY}, first among the JVM's system properties, then among
 * those loaded from norterex.properties in the settings directory ({@link #load(Path)}).
 */
public final class Defaults {
    private static final String SYSTEM_KEY_PREFIX = "norterex.";

    public static final String DEFAULT_HOME = System.getProperty("user.home");
    public static final String FALLBACK_HOME = DEFAULT_HOME;
    public static final Path userHome = Paths.get(DEFAULT_HOME);
    public static final String defaultUser = System.getProperty("user.name");

    private static volatile Properties loaded = new Properties();

    private Defaults() {
    }

    /**
     * Reads the properties file (norterex.properties) whose entries then count as system
     * properties. A missing file leaves no entries.
     */
    public static void load(@NotNull Path file) throws IOException {
        final Properties properties = new Properties();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        }
        loaded = properties;
    }

    public static @NotNull String toSystemKey(@NotNull String key) {
        return SYSTEM_KEY_PREFIX + key;
    }

    /**
     * The system property of that exact name, or the entry of norterex.properties.
     */
    public static @Nullable String getSystemProperty(@NotNull String name) {
        final String value = System.getProperty(name);
        return value != null ? value : loaded.getProperty(name);
    }

    public static boolean getSystemBoolean(@NotNull String name, boolean def) {
        return toBoolean(getSystemProperty(name), def);
    }

    public static String getProperty(@NotNull String key, @Nullable String def) {
        final String value = getSystemProperty(toSystemKey(key));
        return value != null ? value : def;
    }

    public static String getString(@NotNull String key, @Nullable String def) {
        return getProperty(key, def);
    }

    public static String get(@NotNull String key, @Nullable String def) {
        return getProperty(key, def);
    }

    public static boolean get(@NotNull String key, boolean def) {
        return getBoolean(key, def);
    }

    /**
     * Only "true" and "false" (any case) count; another value gives def.
     */
    public static boolean getBoolean(@NotNull String key, boolean def) {
        return toBoolean(getProperty(key, null), def);
    }

    /**
     * A value that is no number gives def; the result is kept within min and max.
     */
    public static int getInt(@NotNull String key, int min, int max, int def) {
        return (int) getLong(key, min, max, def);
    }

    public static long getLong(@NotNull String key, long min, long max, long def) {
        final String text = getProperty(key, null);
        long value = def;
        if (text != null) {
            try {
                value = Long.parseLong(text.trim());
            } catch (NumberFormatException e) {
                // keeps def
            }
        }
        return Math.max(min, Math.min(max, value));
    }

    private static boolean toBoolean(@Nullable String value, boolean def) {
        if (value != null) {
            value = value.trim();
            if (value.equalsIgnoreCase("true")) {
                return true;
            }
            if (value.equalsIgnoreCase("false")) {
                return false;
            }
        }
        return def;
    }
}

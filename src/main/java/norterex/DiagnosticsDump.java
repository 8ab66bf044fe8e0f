/*
 * Writes diagnostics to a logger line by line: each dump method reads one source (system
 * properties, environment, class path or runtime data) and logs its entries, sorted by key where
 * they are key-value pairs and indented by two spaces. The methods share no state and may be
 * called in any order.
 */
package norterex;

import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the system properties, environment, class path and runtime facts to a log, one per line
 * and sorted, so a log sent with a bug report shows the setting the program ran in.
 */
public final class DiagnosticsDump {
    private DiagnosticsDump() {
    }

    public static void dumpSystemProperties(@NotNull Logger2 log, @NotNull Charset charset) {
        final Properties properties = System.getProperties();
        final Map<String, String> sorted = new TreeMap<>();
        // stringPropertyNames yields only entries whose key and value are both strings; the
        // TreeMap orders them by key.
        for (String key : properties.stringPropertyNames()) {
            sorted.put(key, properties.getProperty(key));
        }
        sorted.forEach((key, value) -> log.info("  " + key + "=" + value));
    }

    public static void dumpEnvironment(@NotNull Logger2 log, @NotNull Charset charset) {
        new TreeMap<>(System.getenv()).forEach((key, value) -> log.info("  " + key + "=" + value));
    }

    public static void dumpClassLoader(@NotNull ClassLoader loader, @NotNull Logger2 log, @NotNull Charset charset) {
        log.info("Class path:");
        if (loader instanceof URLClassLoader urlLoader) {
            for (URL url : urlLoader.getURLs()) {
                log.info("  " + url);
            }
            return;
        }
        // For any other loader the java.class.path property is split on the platform path
        // separator; if it is unset, one empty entry is logged.
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            log.info("  " + entry);
        }
    }

    public static void dumpRuntimeInfo(@NotNull Logger2 log, @NotNull Charset charset) {
        log.info("Default charset: " + charset.name());
        log.info("JVM arguments: " + ManagementFactory.getRuntimeMXBean().getInputArguments());
        log.info("Uptime: " + ManagementFactory.getRuntimeMXBean().getUptime() + "ms");
    }
}

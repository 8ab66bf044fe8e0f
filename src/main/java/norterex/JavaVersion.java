package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The version of the running Java, as "java.version" gives it.
 */
public final class JavaVersion {
    private JavaVersion() {
    }

    @Nullable
    public static String getVersion() {
        return System.getProperty("java.version");
    }

    /**
     * "1.8" and "8" both mean Java 8; "1.9" means 9.
     */
    public static boolean isAtLeast(@NotNull String version) {
        final String[] parts = version.split("\\.");
        final int feature = Integer.parseInt(parts[0].equals("1") && parts.length > 1 ? parts[1] : parts[0]);
        return Runtime.version().feature() >= feature;
    }
}

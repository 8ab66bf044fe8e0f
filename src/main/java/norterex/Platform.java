package norterex;

import java.util.Locale;

/**
 * The operating system the program runs on.
 */
public final class Platform {
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private Platform() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    public static boolean isMacOs() {
        return isMac();
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    /**
     * File names differ only in case on Windows and macOS file systems.
     */
    public static boolean isCaseInsensitive() {
        return isWindows() || isMac();
    }

    public static boolean ignoreCase() {
        return isCaseInsensitive();
    }

    /**
     * Only the Windows and macOS packages ship a Git executable of their own.
     */
    public static boolean isBundled() {
        return !lacksBundledGit();
    }

    public static boolean lacksBundledGit() {
        return !isWindows() && !isMac();
    }
}

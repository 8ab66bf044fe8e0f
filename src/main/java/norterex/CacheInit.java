package norterex;

/**
 * Debug checks of the file status cache: with them on, cached entries are compared with the disk.
 */
public final class CacheInit {
    private static volatile boolean enabled;

    private CacheInit() {
    }

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The change time (ctime) of a file in milliseconds where the platform reports it (unix
     * attribute view), else its creation time.
     */
    public static long readChangeTime(@org.jetbrains.annotations.NotNull java.nio.file.Path file,
                                      @org.jetbrains.annotations.NotNull java.nio.file.attribute.BasicFileAttributes attrs) {
        try {
            final Object ctime = java.nio.file.Files.getAttribute(file, "unix:ctime", java.nio.file.LinkOption.NOFOLLOW_LINKS);
            if (ctime instanceof java.nio.file.attribute.FileTime)
                return ((java.nio.file.attribute.FileTime) ctime).toMillis();
        }
        catch (UnsupportedOperationException | IllegalArgumentException | java.io.IOException e) {
            // No unix view on this file system: fall back to the creation time.
        }
        return attrs.creationTime().toMillis();
    }
}

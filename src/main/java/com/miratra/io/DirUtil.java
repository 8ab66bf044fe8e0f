package com.miratra.io;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Directory checks.
 */
public final class DirUtil {
    private DirUtil() {
    }

    /**
     * Whether a directory is shut off from the program, so it must not be read: it cannot be
     * read or entered (no permission, or an unreachable mount).
     */
    public static boolean isExcluded(@NotNull Path dir) {
        return !Files.isReadable(dir) || !Files.isExecutable(dir);
    }
}

package com.miratra.sc.application;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.Logger2;

/**
 * Lets JNA unpack its native library into the settings directory (jna folder) instead of the
 * system temp directory, unless jna.tmpdir is already set.
 */
public final class ScApplicationStarterJnaHelper {
    private ScApplicationStarterJnaHelper() {
    }

    public static void setup(@NotNull AppDirectories appDirs, @NotNull Logger2 log) {
        if (System.getProperty("jna.tmpdir") == null) {
            final Path dir = appDirs.getSettingsDir().resolve("jna");
            System.setProperty("jna.tmpdir", dir.toString());
            log.info("jna.tmpdir: " + dir);
        }
    }
}

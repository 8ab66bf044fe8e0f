package com.miratra.norterex;

import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;

/**
 * The last check before the windows: the settings directory must be writable, else the program
 * ends (settings could not be kept).
 */
final class StartupGate {
    private StartupGate() {
    }

    static boolean check(@NotNull AppContext appContext) {
        if (Files.isWritable(appContext.getSettingsDir())) {
            return true;
        }
        System.err.println("The settings directory " + appContext.getSettingsDir() + " is not writable.");
        return false;
    }
}

/*
 * Resolves the properties and JVM-options file names against the settings directory, and loads the
 * properties file into the global Defaults.
 */
package com.miratra.sc.application;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.Defaults;
import norterex.PreferenceStore2;

/**
 * Loads the properties file of the settings directory into {@link Defaults} and keeps the default
 * preference values; also names the JVM options file beside it.
 */
public final class SettingsLoader {
    private final AppDirectories appDirs;
    private final String propertiesFileName;
    private final String vmOptionsFileName;
    /**
     * A fresh, separate store per loader; load does not fill it, and getDefaults hands out this
     * same instance.
     */
    private final PreferenceStore2 defaults = new PreferenceStore2();

    public SettingsLoader(@NotNull AppDirectories appDirs, @NotNull String propertiesFileName, @NotNull String vmOptionsFileName) {
        this.appDirs = appDirs;
        this.propertiesFileName = propertiesFileName;
        this.vmOptionsFileName = vmOptionsFileName;
    }

    @NotNull
    public Path getVmOptionsPath() {
        // Resolved on every call, so the path always follows the current settings directory.
        return appDirs.getSettingsDir().resolve(vmOptionsFileName);
    }

    @NotNull
    public Path getPropertiesPath() {
        return appDirs.getSettingsDir().resolve(propertiesFileName);
    }

    public void load() {
        try {
            // An IOException is rethrown unchecked, so callers of load need not declare it.
            Defaults.load(getPropertiesPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @NotNull
    public PreferenceStore2 getDefaults() {
        return defaults;
    }
}

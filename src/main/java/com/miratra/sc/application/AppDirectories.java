package com.miratra.sc.application;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Where the program keeps its files. The settings directory is one folder per version name below
 * the settings base directory; the system property norterex.settingsBaseDir moves the base (and
 * then nothing is migrated from the user's usual folders). The defaults directory holds the
 * files a first start copies into the settings directory.
 */
public final class AppDirectories {
    private static final String BASE_DIR_PROPERTY = "norterex.settingsBaseDir";

    private final Path settingsDir;
    private final Path applicationDir;
    private final Path defaultsDir;

    private AppDirectories(@NotNull Path settingsDir, @NotNull Path applicationDir, @NotNull Path defaultsDir) {
        this.settingsDir = settingsDir;
        this.applicationDir = applicationDir;
        this.defaultsDir = defaultsDir;
    }

    /**
     * ~/.config/norterex on Linux, ~/Library/Application Support/NorteRex on macOS,
     * %APPDATA%\NorteRex on Windows, unless norterex.settingsBaseDir says otherwise.
     */
    @NotNull
    public static Path getSettingsBaseDir() {
        final String override = System.getProperty(BASE_DIR_PROPERTY);
        if (override != null) {
            return Paths.get(override).toAbsolutePath();
        }
        final Path home = Paths.get(System.getProperty("user.home"));
        final String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (os.startsWith("mac")) {
            return home.resolve("Library/Application Support/NorteRex");
        }
        if (os.startsWith("windows") && System.getenv("APPDATA") != null) {
            return Paths.get(System.getenv("APPDATA"), "NorteRex");
        }
        return home.resolve(".config/norterex");
    }

    @NotNull
    public static AppDirectories create(@NotNull String versionName, @NotNull Path baseDir) {
        final Path applicationDir = Paths.get(System.getProperty("norterex.appDir", System.getProperty("user.dir"))).toAbsolutePath();
        return new AppDirectories(baseDir.resolve(versionName), applicationDir, findDefaultsDir(applicationDir));
    }

    @NotNull
    public Path getSettingsDir() {
        return settingsDir;
    }

    /**
     * The installation directory (the working directory unless norterex.appDir is set).
     */
    @NotNull
    public Path getApplicationDir() {
        return applicationDir;
    }

    /**
     * On macOS the .app bundle; the program has none here, so it is the installation directory.
     */
    @NotNull
    public Path getAppBundleDir() {
        return applicationDir;
    }

    @NotNull
    public Path getDefaultsDir() {
        return defaultsDir;
    }

    /**
     * Older settings folders are only looked for at the usual place.
     */
    public boolean canMigrateSettings() {
        return System.getProperty(BASE_DIR_PROPERTY) == null;
    }

    /**
     * The "default" resource folder when the classes run from a directory, else
     * applicationDir/default.
     */
    @NotNull
    private static Path findDefaultsDir(@NotNull Path applicationDir) {
        final URL url = AppDirectories.class.getResource("/default/preferences.yml");
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                return Paths.get(url.toURI()).getParent();
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return applicationDir.resolve("default");
    }
}

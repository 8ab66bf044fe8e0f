/*
 * Describes the installation the program runs from: its directory and the build number read from
 * the build.properties file there. read loads that file and throws IOException when the file
 * cannot be read or its build value is not an integer. getCurrent resolves the install directory
 * itself and turns any such failure into build -1, so it never throws for a missing file.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.AppDirectories;

/**
 * The installation the program runs from: its directory and the build recorded in its
 * "build.properties" ("build=NNN") at install time.
 */
public final class InstallInfo {
    private final Path dir;
    private final int build;

    private InstallInfo(@NotNull Path dir, int build) {
        this.dir = dir;
        this.build = build;
    }

    @NotNull
    public static Path getInstallDir() {
        // Resolved from the running environment's version name and the settings base directory;
        // the application directory of that layout is the install directory.
        return AppDirectories.create(AppEnv.getInstance().getVersionName(), AppDirectories.getSettingsBaseDir()).getApplicationDir();
    }

    /**
     * The installation of this program; build -1 when its build file is missing or unreadable.
     */
    @NotNull
    public static InstallInfo getCurrent() {
        final Path dir = getInstallDir();
        try {
            return read(dir);
        } catch (IOException e) {
            return new InstallInfo(dir, -1);
        }
    }

    @NotNull
    public static InstallInfo read(@NotNull Path dir) throws IOException {
        final Properties properties = new Properties();
        // try-with-resources closes the stream even when load fails; a missing file surfaces here
        // as an IOException.
        try (InputStream in = Files.newInputStream(dir.resolve("build.properties"))) {
            properties.load(in);
        }
        try {
            // A missing key yields "" and surrounding whitespace is trimmed, so "build= 123 "
            // gives 123, while an absent key fails to parse just like a non-number.
            return new InstallInfo(dir, Integer.parseInt(properties.getProperty("build", "").trim()));
        } catch (NumberFormatException e) {
            throw new IOException("no build number in " + dir.resolve("build.properties"), e);
        }
    }

    @NotNull
    public Path getDir() {
        return dir;
    }

    public int getBuild() {
        return build;
    }
}

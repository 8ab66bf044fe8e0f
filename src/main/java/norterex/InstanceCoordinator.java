package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hand-over between an update and the next start: the updater leaves a marker file in the
 * installation directory and writes its log into the settings directory; the next start consumes
 * the marker and reads the result.
 */
public final class InstanceCoordinator {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.update");

    private final Options options;

    public InstanceCoordinator(@NotNull Options options) {
        this.options = options;
    }

    @NotNull
    public static Path getUpdateMarker() {
        return InstallInfo.getInstallDir().resolve(".updated");
    }

    public static boolean wasUpdated(@NotNull Path marker) {
        return Files.isRegularFile(marker);
    }

    /**
     * Deletes the marker. Returns it when it was there (an update just happened), else null.
     */
    @Nullable
    public static Path consumeUpdateMarker(@NotNull Path marker) {
        try {
            return Files.deleteIfExists(marker) ? marker : null;
        } catch (IOException e) {
            LOG.warn("could not delete " + marker, e);
            return marker;
        }
    }

    /**
     * Null when no update happened; else false when the updater log reports an error.
     */
    @Nullable
    public static Boolean readUpdaterResult(@NotNull Path updaterLog, @Nullable Path marker) {
        if (marker == null) {
            return null;
        }
        try {
            return !Files.isRegularFile(updaterLog) || Files.readAllLines(updaterLog, StandardCharsets.UTF_8).stream().noneMatch(line -> line.startsWith("ERROR"));
        } catch (IOException e) {
            LOG.warn("could not read " + updaterLog, e);
            return false;
        }
    }

    /**
     * Carries the installation over into the directory dirName beside it, where the upgraded
     * version runs from, and leaves the update marker there for its first start. Fails when that
     * directory exists already or copying fails.
     */
    public void migrate(@NotNull InstallInfo install, int mode, @NotNull String dirName, @NotNull LicenseManager licenseManager) throws UpgradeException {
        final Path source = install.getDir();
        final Path target = source.resolveSibling(dirName);
        LOG.info("upgrade (mode " + mode + ") of build " + install.getBuild() + " from " + source + " to " + target);
        if (Files.exists(target)) {
            throw new UpgradeException("The directory " + target + " exists already.", null);
        }
        try (java.util.stream.Stream<Path> files = Files.walk(source)) {
            for (final Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, target.resolve(source.relativize(file).toString()));
            }
            Files.createFile(target.resolve(".updated"));
        } catch (IOException e) {
            try {
                com.miratra.io.FileRemover.deleteRecursively(target, false);
            } catch (IOException x) {
                LOG.warn("could not delete " + target, x);
            }
            throw new UpgradeException("Could not copy the installation to " + target + ".", e.toString());
        }
    }

    /**
     * Whether a pending installation takes over this launch. This build has no in-app installer,
     * so the launch is never taken over and the caller runs it.
     */
    public boolean handleLaunch(int mode, @NotNull Runnable launch, @NotNull AppEnv env, @Nullable LicenseInfo license, @NotNull UiContext uiContext) {
        LOG.info("launch mode " + mode + ", no installation pending");
        return false;
    }
}

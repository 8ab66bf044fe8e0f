/*
 * start queues one scan of the system temp directory on the shared scheduler and returns at once;
 * the task matches the glob, checks each entry's age and removes old ones, and a logged I/O
 * failure on any entry ends the scan.
 */
package norterex;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * Deletes, in the background, the temporary files ("norterex*" in java.io.tmpdir) that earlier
 * runs left behind and that are older than a day.
 */
public final class TempFileCleaner {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.cleaner");
    private static final long MAX_AGE_MS = TimeUnit.DAYS.toMillis(1);

    private TempFileCleaner() {
    }

    public static void start() {
        AppSystem.getScheduler().execute(() -> {
            // The cutoff is taken when the task runs; one day is 86,400,000 ms.
            final long limit = System.currentTimeMillis() - MAX_AGE_MS;
            try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(System.getProperty("java.io.tmpdir")), "norterex*")) {
                for (Path file : files) {
                    // Directories are skipped, and an entry exactly at the cutoff stays.
                    if (Files.isRegularFile(file) && Files.getLastModifiedTime(file).toMillis() < limit) {
                        Files.deleteIfExists(file);
                    }
                }
            } catch (IOException e) {
                LOG.warn("cleaning temporary files", e);
            }
        });
    }
}

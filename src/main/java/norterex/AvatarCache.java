package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * The author images loaded from the avatar server, kept as files in one directory of the settings.
 */
public final class AvatarCache {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.avatars");
    private final Path directory;

    public AvatarCache(@NotNull Path directory) {
        this.directory = directory;
    }

    /**
     * Deletes every image kept, so they are loaded again; a file that can't be deleted is logged.
     */
    public void clear() {
        if (!Files.isDirectory(directory)) {
            return;
        }
        try (Stream<Path> files = Files.list(directory)) {
            files.forEach(file -> {
                try {
                    Files.deleteIfExists(file);
                } catch (IOException e) {
                    LOG.warn("Avatar " + file + " could not be deleted: " + e.getMessage());
                }
            });
        } catch (IOException e) {
            LOG.warn("Avatar cache " + directory + " could not be read: " + e.getMessage());
        }
    }
}

package norterex;

import java.nio.file.Path;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * The names under which locations are shown to the user.
 */
final class DisplayNames {
    private DisplayNames() {
    }

    /** The last part of the location's path, the whole path for a root; empty for none. */
    @NotNull
    static String getName(@NotNull Optional<Path> location) {
        return location.map(path -> path.getFileName() != null ? path.getFileName().toString() : path.toString()).orElse("");
    }
}

package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Where an action takes a path from when it runs, e.g. the git executable of the settings.
 */
@FunctionalInterface
public interface PathSource {
    /**
     * Null when no path is set.
     */
    @Nullable
    Path getPath();
}

package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The directories known to be repositories, which a path chooser offers besides the recent ones.
 */
@FunctionalInterface
public interface RepositoryCache {
    @NotNull
    Set<Path> getRepositoryPaths();
}

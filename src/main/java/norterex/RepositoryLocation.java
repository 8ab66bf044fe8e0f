package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Where a repository lives: the root a view currently shows.
 */
public interface RepositoryLocation {

    /** The repository's directory. */
    @NotNull
    Path getPath();
}

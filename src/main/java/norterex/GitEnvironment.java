package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A repository root as the Git parts see it: its directory, and the mapping between
 * repository-relative paths and file-system paths.
 */
public interface GitEnvironment {
    @NotNull
    Path getPath();

    @NotNull
    Path resolvePath(@NotNull RepoPath path);

    @NotNull
    RepoPath toRef(@NotNull Path path);

    /** The key under which handle pools keep this repository: its directory. */
    @NotNull
    default Path getRepositoryId() {
        return getPath();
    }

    /** The repository root, as the location a client request is made for. */
    @NotNull
    default Path getUri() {
        return getPath();
    }
}

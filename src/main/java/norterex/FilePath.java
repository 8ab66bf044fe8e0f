package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file of a change, by its path in the repository.
 */
public interface FilePath {
    @NotNull
    RepoPath getPath();
}

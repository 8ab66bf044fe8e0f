package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Opens and closes repository handles by directory. {@link #acquire} hands out a handle that the
 * caller gives back with {@link #release}; without pooling these simply open and close one.
 */
public interface HandlePool {
    /** Opens a new handle for the repository at repoDir. */
    @NotNull
    RepositoryBase create(@NotNull Path repoDir);

    /** Closes a handle made by {@link #create}. */
    void dispose(@NotNull RepositoryBase repository);

    @NotNull
    default RepositoryBase acquire(@NotNull Path repoDir) {
        return create(repoDir);
    }

    /** Like {@link #acquire}, typed as the Git handle. */
    @NotNull
    default RepoConfig get(@NotNull Path repoDir) {
        return (RepoConfig) acquire(repoDir);
    }

    default void release(@NotNull RepositoryBase repository) {
        dispose(repository);
    }
}

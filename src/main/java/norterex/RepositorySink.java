package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Takes a repository to select in a window, with the changed paths to select in it.
 */
public interface RepositorySink {

    void select(@NotNull LocalRepository repository, @NotNull Collection<ChangeRecord> changes);

    /**
     * The favorites of the repository list (their paths, the string list "paths"), kept in the
     * settings.
     */
    @NotNull
    ConfigNode getFavorites();
}

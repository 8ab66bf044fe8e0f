package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Takes a repository to select in a window, with the changed paths to select in it.
 */
public interface RepositorySink {

    void select(@NotNull LocalRepository repository, @NotNull Collection<ChangeRecord> changes);
}

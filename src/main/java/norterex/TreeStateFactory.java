package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the state a log window keeps for a repository it has just read.
 */
@FunctionalInterface
public interface TreeStateFactory {
    @NotNull
    RepositoryState create(@NotNull RepositoryInfo repository);
}

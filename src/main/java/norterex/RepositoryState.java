package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository's state after a refresh: the repository and its branch snapshot.
 */
public interface RepositoryState {
    @NotNull
    GitEnvironment getRepositoryInfo();

    @NotNull
    BranchSnapshot getSnapshot();
}

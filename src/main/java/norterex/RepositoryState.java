package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository's state after a refresh: the repository, its branch snapshot and its refs.
 */
public interface RepositoryState {
    @NotNull
    GitEnvironment getRepositoryInfo();

    @NotNull
    BranchSnapshot getSnapshot();

    /**
     * The refs of the repository the log read, each with the commit it points to.
     */
    @NotNull
    RefSet getRefs(@NotNull RepositoryInfo info);
}

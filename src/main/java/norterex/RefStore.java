package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The refs side of a repository's state.
 */
public interface RefStore {
    @NotNull
    RepositoryRef getRepositoryRef();

    /** The working tree of the repository, with the task group its work runs in. */
    @NotNull
    WorkingTree getWorkingTree();
}

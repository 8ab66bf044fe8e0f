package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The refs side of a repository's state.
 */
public interface RefStore {
    @NotNull
    RepositoryRef getRepositoryRef();
}

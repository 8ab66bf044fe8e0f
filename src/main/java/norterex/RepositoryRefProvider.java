package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the repository reference that a window, a context or the app works with.
 */
public interface RepositoryRefProvider {
    @NotNull
    RepositoryRef getRepositoryRef();
}

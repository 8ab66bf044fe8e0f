package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs git work for a view.
 */
public interface GitService {
    /**
     * Opens a session on the repository at environment's root; the caller closes it.
     */
    @NotNull
    ClientEnvironment createClientEnvironment(@NotNull GitEnvironment environment);
}

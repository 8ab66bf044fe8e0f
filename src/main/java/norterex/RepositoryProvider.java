package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the log graph cache of a repository root shown in a view.
 */
public interface RepositoryProvider {

    /** The cache of the root, or null while its log is not loaded. */
    @Nullable
    LogGraphCache getCache(@NotNull GitEnvironment root);
}

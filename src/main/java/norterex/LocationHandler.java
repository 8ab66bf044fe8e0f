package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the review handler responsible for a repository, null if none is.
 */
public interface LocationHandler {
    @Nullable
    LocationHandler forLocation(@NotNull GitEnvironment environment);
}

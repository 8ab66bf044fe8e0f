package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the log graph of an open repository, null while none is loaded.
 */
public interface LogGraphSource {
    @Nullable
    LogGraphCache getLogGraph(@NotNull GitEnvironment environment);
}

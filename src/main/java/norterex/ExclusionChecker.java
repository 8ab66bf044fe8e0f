package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells a file monitor which directories it need not watch.
 */
public interface ExclusionChecker {
    boolean isExcluded(@NotNull Path directory);
}

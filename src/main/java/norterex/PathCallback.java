package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Told of the repository whose files an action changed, e.g. to show it anew.
 */
@FunctionalInterface
public interface PathCallback {
    void accept(@NotNull Path repository);
}

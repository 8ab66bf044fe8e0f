/*
 * Holds the output files of a filter; of wraps exactly one path in an immutable list, which
 * getPaths hands out as is.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The files a filter writes its output to.
 */
public final class FilterTargets {
    private final List<Path> paths;

    private FilterTargets(@NotNull List<Path> paths) {
        this.paths = paths;
    }

    @NotNull
    public static FilterTargets of(@NotNull Path target) {
        // List.of throws on a null path.
        return new FilterTargets(List.of(target));
    }

    @NotNull
    public List<Path> getPaths() {
        return paths;
    }
}

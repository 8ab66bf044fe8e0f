package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The ignore patterns and attribute rules of a root, in that order.
 */
public final class PathFilter {
    private static final PathFilter EMPTY = new PathFilter(List.of());

    @NotNull private final List<String> patterns;

    public PathFilter(@NotNull List<String> patterns) {
        this.patterns = List.copyOf(patterns);
    }

    @NotNull
    public static PathFilter empty() {
        return EMPTY;
    }
}

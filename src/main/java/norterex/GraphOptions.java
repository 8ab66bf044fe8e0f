package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Options of a graph build and layout, handed to the layout and to the filters' graph builders;
 * callers use the defaults.
 */
public final class GraphOptions {
    private static final GraphOptions DEFAULTS = new GraphOptions();

    private GraphOptions() {
    }

    @NotNull
    public static GraphOptions defaults() {
        return DEFAULTS;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration of the lane layout (TreeLayouter); callers use the defaults.
 */
public final class LayoutConfig {
    private static final LayoutConfig DEFAULTS = new LayoutConfig();

    private LayoutConfig() {
    }

    @NotNull
    public static LayoutConfig defaults() {
        return DEFAULTS;
    }
}

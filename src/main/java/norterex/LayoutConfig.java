package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration of the lane layout (TreeLayouter): by default no parent order is kept and no
 * git-flow branch types are known. LogGraphCache wraps the defaults in ParentOrderFilter and
 * GitFlowFilter to change that.
 */
public class LayoutConfig {
    private static final LayoutConfig DEFAULTS = new LayoutConfig();

    protected LayoutConfig() {
    }

    @NotNull
    public static LayoutConfig defaults() {
        return DEFAULTS;
    }

    /** Whether a merge's parents are laid out in their recorded order. */
    public boolean isPreserveParentOrder() {
        return false;
    }

    /** The git-flow branch types the layout groups branches by, if any. */
    @Nullable
    public GitFlowConfig getGitFlow() {
        return null;
    }
}

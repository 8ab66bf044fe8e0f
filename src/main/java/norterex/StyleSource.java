package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the style a cell of a node graph is drawn in.
 */
interface StyleSource {

    /** Where a position stands against its node: above it, on it, or below it. */
    enum Placement {
        above, on, below
    }

    @NotNull
    NodeStyle styleFor(@NotNull GraphCell cell);
}

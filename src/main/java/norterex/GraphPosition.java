package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A position in a node graph: the units shown there, where it stands against its node, its parent
 * position and whether it is expanded.
 */
interface GraphPosition extends GraphCell {

    /** The units shown at this position. */
    @NotNull
    List getUnits();

    /** All units of the node, shown here or not. */
    @NotNull
    List getAllUnits();

    @NotNull
    StyleSource.Placement getPlacement();

    @NotNull
    GraphPosition getParent();

    boolean isExpanded();
}

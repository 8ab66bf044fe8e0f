/*
 * Maps a graph position to a node style. Placement below or above decides the style first;
 * otherwise a collapsed position showing fewer units than its parent holds is PARTIAL, and all
 * else is NORMAL.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class StyleResolver implements StyleSource {

    @NotNull
    public NodeStyle styleFor(@NotNull GraphPosition position) {
        List units = position.getUnits();
        // Placement is checked before the unit count, so an above or below position never gets
        // PARTIAL.
        if (position.getPlacement() == Placement.below) return NodeStyle.BELOW;
        if (position.getPlacement() == Placement.above) return NodeStyle.ABOVE;
        // only part of the parent's units is shown here
        if (position.getParent().getAllUnits().size() > units.size() && !position.isExpanded()) return NodeStyle.PARTIAL;
        return NodeStyle.NORMAL;
    }


    @Override
    @NotNull
    public NodeStyle styleFor(@NotNull GraphCell cell) {
        // Casts without a check, so a cell that is not a GraphPosition throws ClassCastException.
        return styleFor((GraphPosition) cell);
    }

}

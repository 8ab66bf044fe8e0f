/*
 * Picks the fill color for a branch label in a graph, using five colors looked up by key from a
 * ColorProvider once at construction. colorFor checks three things in order: a missing ref name,
 * then the auxiliary-highlight flag, then remote versus local. The flag is mutable state:
 * setAuxiliaryHighlight changes it, and each later colorFor call reads it.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

final class BranchColorScheme implements ColorScheme {

    private final Color localColor;
    private final Color remoteColor;
    private final Color auxiliaryColor;
    private final Color otherColor;
    private final Color borderColor;

    private boolean auxiliaryHighlight;


    public BranchColorScheme(@NotNull ColorProvider colorProvider) {
        localColor = colorProvider.getColor("graph.branch.local");
        remoteColor = colorProvider.getColor("graph.branch.remote");
        auxiliaryColor = colorProvider.getColor("graph.branch.auxiliary");
        otherColor = colorProvider.getColor("graph.branch.other");
        borderColor = colorProvider.getColor("graph.ref.border");
    }


    @Override
    public Color colorFor(GraphLabel shown) {
        // Casts without a check, so any label that is not a RefLabel throws ClassCastException.
        RefLabel branch = (RefLabel) shown;
        RefName refName = branch.getRefName();
        if (refName == null) return otherColor;

        // Auxiliary branches get their own color only while highlighting is on. Otherwise they
        // fall through to the remote/local choice like any other ref.
        if (auxiliaryHighlight && branch.isAuxiliary()) {
            return auxiliaryColor;
        }

        if (refName.isRemote(true)) {
            return remoteColor;
        } else {
            return localColor;
        }
    }


    @Override
    public Color getBorderColor() {
        return borderColor;
    }


    public boolean getAuxiliaryHighlight() {
        return auxiliaryHighlight;
    }


    public void setAuxiliaryHighlight(boolean auxiliaryHighlight) {
        this.auxiliaryHighlight = auxiliaryHighlight;
    }

}

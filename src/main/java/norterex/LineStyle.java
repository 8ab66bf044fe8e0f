package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The marks of one line of the origin view: up to three change marks (A on the line, B and C at
 * its boundaries with the neighbouring lines) with the start and end of a changed block, and up to
 * three origin match marks with the match's pivot line and boundaries.
 */
public final class LineStyle {
    private final int index;
    @Nullable private LineChange changeA;
    @Nullable private LineChange changeB;
    @Nullable private LineChange changeC;
    private boolean highlighted;
    private boolean startA;
    private boolean endA;
    @Nullable private MatchKind matchA;
    @Nullable private MatchKind matchB;
    @Nullable private MatchKind matchC;
    private boolean pivot;
    private boolean startC;
    private boolean endB;

    public LineStyle(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setChanges(@Nullable LineChange changeA, @Nullable LineChange changeB, @Nullable LineChange changeC,
                           boolean highlighted, boolean startA, boolean endA) {
        this.changeA = changeA;
        this.changeB = changeB;
        this.changeC = changeC;
        this.highlighted = highlighted;
        this.startA = startA;
        this.endA = endA;
    }

    public void setMatches(@Nullable MatchKind matchA, @Nullable MatchKind matchB, @Nullable MatchKind matchC,
                           boolean pivot, boolean startC, boolean endB) {
        this.matchA = matchA;
        this.matchB = matchB;
        this.matchC = matchC;
        this.pivot = pivot;
        this.startC = startC;
        this.endB = endB;
    }

    @Nullable
    public LineChange getChangeA() {
        return changeA;
    }

    @Nullable
    public LineChange getChangeB() {
        return changeB;
    }

    @Nullable
    public LineChange getChangeC() {
        return changeC;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isStartA() {
        return startA;
    }

    public boolean isEndA() {
        return endA;
    }

    @Nullable
    public MatchKind getMatchA() {
        return matchA;
    }

    @Nullable
    public MatchKind getMatchB() {
        return matchB;
    }

    @Nullable
    public MatchKind getMatchC() {
        return matchC;
    }

    public boolean isPivot() {
        return pivot;
    }

    public boolean isStartC() {
        return startC;
    }

    public boolean isEndB() {
        return endB;
    }
}

package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * One row of the Investigate view's blame: the blamed line (null while the blame is incomplete)
 * with the commit it originated in, whether the shown commit changed it, the kind of origin match
 * it belongs to, and whether it differs from the origin line it is matched with.
 */
public final class BlameDisplayRow {
    @Nullable private final BlameLine line;
    @Nullable private final CommitInfo info;
    private final boolean diff;
    @Nullable private MatchType matchType;
    private boolean highlighted;

    /**
     * Made with the row's place among the regions (runs of lines of one commit, every other one
     * shaded), which the rows of this view do not show.
     */
    public BlameDisplayRow(@Nullable BlameLine line, @Nullable CommitInfo info, boolean firstOfRegion, boolean odd, int region,
                           @Nullable BlameCommit pathCommit, boolean visible, boolean diff, boolean firstMatch, boolean lastMatch) {
        this.line = line;
        this.info = info;
        this.diff = diff;
    }

    @Nullable
    public BlameLine getLine() {
        return line;
    }

    /** The commit the line originated in, null while unknown. */
    @Nullable
    public CommitInfo getInfo() {
        return info;
    }

    /** Whether the line was changed by the commit of the shown file version. */
    public boolean isDiff() {
        return diff;
    }

    /** Marks the row as part of an origin match (null: none), its pivot, start or end. */
    public void setMatch(@Nullable MatchType matchType, boolean pivot, boolean start, boolean end) {
        this.matchType = matchType;
    }

    @Nullable
    public MatchType getMatchType() {
        return matchType;
    }

    /** Whether the line differs from the origin line it is matched with. */
    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}

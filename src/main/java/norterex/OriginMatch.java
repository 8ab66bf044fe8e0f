package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A found origin of blamed lines: how it was found, the lines in the blamed revision, the lines
 * they came from, the similarity score (null when the match was not scored), and whether the
 * lines were split off a larger block, so that only the boundary in the origin is marked.
 */
public record OriginMatch(@NotNull MatchType type, @NotNull OriginRange lines, @NotNull OriginRange linesB,
                          @Nullable Double score, boolean split) {

    @NotNull
    public MatchType getType() {
        return type;
    }

    /**
     * The matched lines of the blamed revision.
     */
    @NotNull
    public OriginRange getLines() {
        return lines;
    }

    /**
     * The lines of the origin revision.
     */
    @NotNull
    public OriginRange getLinesB() {
        return linesB;
    }

    @Nullable
    public Double getScore() {
        return score;
    }

    public boolean isSplit() {
        return split;
    }
}

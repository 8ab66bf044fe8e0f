package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Highlights the lines of an origin match that differ between the blame and the origin view: the
 * n-th line of the blame block is compared with the n-th line of the origin block.
 */
public final class MatchPainter {
    private MatchPainter() {
    }

    /** Highlights the differing lines of the match in the blame rows and the origin styles. */
    public static void apply(@NotNull OriginMatch match, @NotNull List<String> blameContents, @Nullable List<BlameDisplayRow> blameRows,
                             @NotNull List<String> originContents, @NotNull List<LineStyle> originStyles, @NotNull DiffOptions diffOptions) {
        apply(blameRows, originStyles);
        final OriginRange blame = match.getLines();
        final OriginRange origin = match.getLinesB();
        final boolean ignoreWhitespace = diffOptions.getConfig().ignoreWhitespace();
        for (int i = 0; i <= Math.max(blame.getEnd() - blame.getStart(), origin.getEnd() - origin.getStart()); i++) {
            final int blameIndex = blame.getStart() + i;
            final int originIndex = origin.getStart() + i;
            final String blameText = blameIndex <= blame.getEnd() && blameIndex < blameContents.size() ? blameContents.get(blameIndex) : null;
            final String originText = originIndex <= origin.getEnd() && originIndex < originContents.size() ? originContents.get(originIndex) : null;
            final boolean differs = blameText == null || originText == null
                    || (ignoreWhitespace ? !blameText.strip().equals(originText.strip()) : !blameText.equals(originText));
            if (differs && blameRows != null && blameText != null) {
                blameRows.get(blameIndex).setHighlighted(true);
            }
            if (differs && originText != null) {
                setHighlighted(originStyles.get(originIndex), true);
            }
        }
    }

    /** Clears the highlights. */
    public static void apply(@Nullable List<BlameDisplayRow> blameRows, @Nullable List<LineStyle> originStyles) {
        if (blameRows != null) {
            for (BlameDisplayRow row : blameRows) {
                row.setHighlighted(false);
            }
        }
        if (originStyles != null) {
            for (LineStyle style : originStyles) {
                setHighlighted(style, false);
            }
        }
    }

    private static void setHighlighted(@NotNull LineStyle style, boolean highlighted) {
        style.setChanges(style.getChangeA(), style.getChangeB(), style.getChangeC(), highlighted, style.isStartA(), style.isEndA());
    }
}

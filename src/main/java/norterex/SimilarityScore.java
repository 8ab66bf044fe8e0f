package norterex;

/**
 * How similar an alignment is over a token range of one side: the share of the range's tokens the
 * alignment pairs with an equal token of the other side.
 */
public final class SimilarityScore {
    private SimilarityScore() {
    }

    /**
     * Scores the inclusive token range from..to of the side whose tokens the index holds; 0 for an
     * empty range.
     */
    public static double score(int from, int to, Alignment alignment, LineIndex index) {
        if (to < from)
            return 0;
        // The side is the one whose paired tokens are those of the index; the current side is tried
        // first.
        boolean cur = fits(alignment.getCurLines(), alignment.getCurStart(), from, to, index);
        String[] side = cur ? alignment.getCurLines() : alignment.getOldLines();
        String[] other = cur ? alignment.getOldLines() : alignment.getCurLines();
        int position = cur ? alignment.getCurStart() : alignment.getOldStart();
        int equal = 0;
        for (int column = 0; column < side.length; column++) {
            if (side[column] == null)
                continue;
            if (from <= position && position <= to && side[column].equals(other[column]))
                equal++;
            position++;
        }
        return (double)equal / (to - from + 1);
    }

    private static boolean fits(String[] side, int start, int from, int to, LineIndex index) {
        String[] tokens = index.getLines();
        int position = start;
        boolean overlaps = false;
        for (String token : side) {
            if (token == null)
                continue;
            if (position >= tokens.length || !token.equals(tokens[position]))
                return false;
            overlaps |= from <= position && position <= to;
            position++;
        }
        return overlaps;
    }
}

/*
 * Aligns two token arrays locally: search fills a score table over the cells up to the bounds,
 * keeps the end cells that reach the best score on an equal token pair, and hands each to
 * traceBack, which walks back through the same table to rebuild the aligned columns. Pair scores
 * and equality come from the given Differ; a gap costs Differ.GAP.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Local alignment of two token arrays (Smith-Waterman with the differ's step scores): a search
 * finds the best scoring stretches where the arrays agree, allowing unequal tokens and gaps inside.
 */
public final class DiffEngine {
    private final String[] cur;
    private final String[] old;
    private final Differ differ;

    private DiffEngine(String[] cur, String[] old, Differ differ) {
        this.cur = cur;
        this.old = old;
        this.differ = differ;
    }

    public static DiffEngine create(String[] cur, String[] old, Differ differ) {
        return new DiffEngine(cur, old, differ);
    }

    /**
     * The number of cells a search over the two arrays fills.
     */
    public static long distance(String[] cur, String[] old) {
        // Cast to long before multiplying so large arrays do not overflow int; 100000 tokens on
        // each side give 10000000000 cells.
        return (long)cur.length * old.length;
    }

    /**
     * Returns the alignments with the best score that end on an equal pair inside the bounds, or
     * null when more than maxStarts alignments share that score and allStarts is false.
     */
    @Nullable
    public SearchResult search(boolean allStarts, SearchBounds bounds, int maxStarts) {
        // Null bounds mean the full range and out-of-range bounds are clamped: with ten cur tokens
        // and curTo 20, curTo becomes 9; an empty array makes the range empty.
        int curFrom = Math.max(0, bounds.curFrom != null ? bounds.curFrom : 0);
        int curTo = Math.min(cur.length - 1, bounds.curTo != null ? bounds.curTo : cur.length - 1);
        int oldFrom = Math.max(0, bounds.oldFrom != null ? bounds.oldFrom : 0);
        int oldTo = Math.min(old.length - 1, bounds.oldTo != null ? bounds.oldTo : old.length - 1);
        if (curFrom > curTo || oldFrom > oldTo)
            return new SearchResult(Collections.emptyList());
        // Without restrict the alignment may begin anywhere before its end cell.
        int curBase = bounds.restrict ? curFrom : 0;
        int oldBase = bounds.restrict ? oldFrom : 0;
        int rows = curTo - curBase + 1;
        int cols = oldTo - oldBase + 1;
        // Row and column 0 stay zero, so an alignment can start at any cell.
        int[][] h = new int[rows + 1][cols + 1];
        int best = 0;
        List<int[]> ends = new ArrayList<>();
        for (int r = 1; r <= rows; r++) {
            String curToken = cur[curBase + r - 1];
            for (int c = 1; c <= cols; c++) {
                String oldToken = old[oldBase + c - 1];
                // Each cell takes the best of 0, the diagonal plus the pair score, and either
                // neighbour plus the gap score; with diagonal 3 and pair score -1 the diagonal
                // gives 2.
                int value = Math.max(0, h[r - 1][c - 1] + differ.score(curToken, oldToken));
                value = Math.max(value, h[r - 1][c] + Differ.GAP);
                value = Math.max(value, h[r][c - 1] + Differ.GAP);
                h[r][c] = value;
                int curPos = curBase + r - 1;
                int oldPos = oldBase + c - 1;
                // A cell becomes an end only with a positive score no lower than the best so far,
                // inside the bounds and on equal tokens; cells before the bounds still feed later
                // cells.
                if (value <= 0 || value < best || curPos < curFrom || oldPos < oldFrom || !differ.isEqual(curToken, oldToken))
                    continue;
                if (value > best) {
                    best = value;
                    ends.clear();
                }
                ends.add(new int[] { r, c });
            }
        }
        // With maxStarts 3 and four ends tied at the best score, a search without allStarts
        // returns null.
        if (!allStarts && ends.size() > maxStarts)
            return null;
        List<Alignment> alignments = new ArrayList<>();
        for (int i = 0; i < ends.size(); i++)
            alignments.add(traceBack(h, ends.get(i)[0], ends.get(i)[1], curBase, oldBase, i));
        return new SearchResult(alignments);
    }

    private Alignment traceBack(int[][] h, int r, int c, int curBase, int oldBase, int depth) {
        List<String> curColumns = new ArrayList<>();
        List<String> oldColumns = new ArrayList<>();
        int curEnd = curBase + r - 1;
        int oldEnd = oldBase + c - 1;
        int curStart = curEnd;
        int oldStart = oldEnd;
        while (r > 0 && c > 0 && h[r][c] > 0) {
            String curToken = cur[curBase + r - 1];
            String oldToken = old[oldBase + c - 1];
            // Steps prefer the diagonal, then a gap in old, then a gap in cur, so ties always
            // resolve in that order; the walk stops at a zero cell or the table edge.
            if (h[r][c] == h[r - 1][c - 1] + differ.score(curToken, oldToken)) {
                curColumns.add(curToken);
                oldColumns.add(oldToken);
                curStart = curBase + r - 1;
                oldStart = oldBase + c - 1;
                r--;
                c--;
            }
            else if (h[r][c] == h[r - 1][c] + Differ.GAP) {
                curColumns.add(curToken);
                // A null column marks the side that has the gap.
                oldColumns.add(null);
                r--;
            }
            else {
                curColumns.add(null);
                oldColumns.add(oldToken);
                c--;
            }
        }
        // Columns were collected from the end backwards, so they are reversed into reading order;
        // the start positions move only on diagonal steps.
        Collections.reverse(curColumns);
        Collections.reverse(oldColumns);
        return new Alignment(curColumns.toArray(new String[0]), oldColumns.toArray(new String[0]),
            curStart, curEnd, oldStart, oldEnd, depth);
    }
}

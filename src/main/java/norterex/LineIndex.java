package norterex;

import java.util.ArrayList;
import java.util.List;

/**
 * The tokens of the lines from..to (exclusive) of a text in one array, with the token position
 * where each line starts. Line numbers stay those of the whole text.
 */
public final class LineIndex {
    private final int fromLine;
    private final String[] tokens;
    /** lineStarts[i] is the first token of line fromLine + i; the last entry is the token count. */
    private final int[] lineStarts;

    private LineIndex(int fromLine, String[] tokens, int[] lineStarts) {
        this.fromLine = fromLine;
        this.tokens = tokens;
        this.lineStarts = lineStarts;
    }

    public static LineIndex of(List lines, LineKeys keys, int from, int to) {
        List<String> tokens = new ArrayList<>();
        int[] lineStarts = new int[Math.max(0, to - from) + 1];
        for (int line = from; line < to; line++) {
            lineStarts[line - from] = tokens.size();
            for (String token : keys.keys((String)lines.get(line)))
                tokens.add(token);
        }
        lineStarts[lineStarts.length - 1] = tokens.size();
        return new LineIndex(from, tokens.toArray(new String[0]), lineStarts);
    }

    /**
     * The tokens of all indexed lines.
     */
    public String[] getLines() {
        return tokens;
    }

    /**
     * The number of tokens, the length of getLines().
     */
    public int lineCount() {
        return tokens.length;
    }

    /**
     * The position of the first token of the line; lines past the indexed ones start at the token
     * count, lines before them at 0.
     */
    public int lineStart(int line) {
        int i = Math.max(0, Math.min(line - fromLine, lineStarts.length - 1));
        return lineStarts[i];
    }

    /**
     * The line of the token at the position and its column within that line.
     */
    public LinePosition position(int tokenPosition) {
        // The last line starting at or before the position holds it; empty lines are passed over.
        int low = 0;
        int high = lineStarts.length - 2;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (lineStarts[mid] <= tokenPosition)
                low = mid;
            else
                high = mid - 1;
        }
        return new LinePosition(fromLine + low, tokenPosition - lineStarts[low]);
    }
}

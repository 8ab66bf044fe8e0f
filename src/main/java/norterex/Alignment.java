package norterex;

import java.util.Arrays;

/**
 * One aligned stretch of two token arrays. curLines and oldLines have one entry per alignment
 * column: the token of that side, or null where the side has a gap. Start and end are the token
 * positions of the first and last paired token on each side; depth is the rank of the alignment
 * among the equally scored ones its search found.
 */
public final class Alignment {
    private final String[] curLines;
    private final String[] oldLines;
    private final int curStart;
    private final int curEnd;
    private final int oldStart;
    private final int oldEnd;
    private final int depth;

    public Alignment(String[] curLines, String[] oldLines, int curStart, int curEnd, int oldStart, int oldEnd, int depth) {
        this.curLines = curLines;
        this.oldLines = oldLines;
        this.curStart = curStart;
        this.curEnd = curEnd;
        this.oldStart = oldStart;
        this.oldEnd = oldEnd;
        this.depth = depth;
    }

    public String[] getCurLines() {
        return curLines;
    }

    public String[] getOldLines() {
        return oldLines;
    }

    public int getCurStart() {
        return curStart;
    }

    public int getCurEnd() {
        return curEnd;
    }

    public int getOldStart() {
        return oldStart;
    }

    public int getOldEnd() {
        return oldEnd;
    }

    public int getDepth() {
        return depth;
    }

    @Override
    public String toString() {
        return "(" + curStart + "," + curEnd + ")-(" + oldStart + "," + oldEnd + ") depth " + depth
            + " " + Arrays.toString(curLines) + " / " + Arrays.toString(oldLines);
    }
}

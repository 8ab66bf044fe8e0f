package norterex;

/**
 * Where a token lies: start is the line number, end the column of the token within that line.
 */
public final class LinePosition {
    public final int start;
    public final int end;

    public LinePosition(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return start + ":" + end;
    }
}

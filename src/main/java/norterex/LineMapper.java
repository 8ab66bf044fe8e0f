package norterex;

/**
 * Maps a line of one range to the line at the same relative position of another range.
 */
public final class LineMapper {
    private LineMapper() {
    }

    /**
     * The line of [toStart, toEnd] at the relative position of line within [fromStart, fromEnd]
     * (inclusive ends). A one-line source range maps to toStart. An empty target range
     * (toEnd = toStart - 1) maps to the line before it, or to toStart at the top.
     */
    public static int mapLine(int fromStart, int fromEnd, int line, int toStart, int toEnd) {
        final int fromCount = fromEnd - fromStart + 1;
        final int toCount = toEnd - toStart + 1;
        if (toCount <= 0) {
            return toEnd >= 0 ? toEnd : toStart;
        }
        if (fromCount <= 1) {
            return toStart;
        }
        return toStart + (int) ((long) (line - fromStart) * toCount / fromCount);
    }
}

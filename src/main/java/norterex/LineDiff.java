package norterex;

import java.util.ArrayList;
import java.util.List;

public class LineDiff {
    /**
     * Splits a and b into alternating runs. An unchanged run pairs lines one to one. A changed run
     * holds the lines that are the same String instance as the first changed line. Each run goes
     * to onChange with inclusive index ranges, and non-null results are collected in order.
     */
    public static List diff(String[] a, String[] b, DiffCallback callback) {
        List result = new ArrayList();

        int pos1 = 0;
        int pos2 = 0;
        while (pos1 < a.length || pos2 < b.length) {
            int unchangedStart1 = pos1;
            int unchangedStart2 = pos2;

            String lastUnchanged = null;
            // Lines pair by position. The run stops as soon as either side reaches a changed line
            // or its end.
            while (pos1 < a.length && pos2 < b.length && callback.isUnchanged(a[pos1]) && callback.isUnchanged(b[pos2])) {
                lastUnchanged = a[pos1];
                ++pos1;
                ++pos2;
            }
            if (pos1 > unchangedStart1 || pos2 > unchangedStart2) {
                Assertions.check(pos1 > unchangedStart1 && pos2 > unchangedStart2); // unchaged lines belong to both source and dest
                Assertions.check(lastUnchanged != null);
                // we have unchanged lines
                Object comment = callback.onChange(unchangedStart1, pos1 - 1, unchangedStart2, pos2 - 1, lastUnchanged);
                if (comment != null) {
                    result.add(comment);
                }
            }

            int changedStart1 = pos1;
            int changedStart2 = pos2;

            String changedLine;
            // a is checked first, so a's changed line leads the run when both sides have one.
            if (pos1 < a.length && !callback.isUnchanged(a[pos1])) {
                changedLine = a[pos1];
            } else if (pos2 < b.length && !callback.isUnchanged(b[pos2])) {
                changedLine = b[pos2];
            } else {
                // no changed line left: both inputs must be exhausted
                Assertions.check(pos1 >= a.length && pos2 >= b.length);
                // If one side ends while the other still has an unchanged line, the check above
                // fails, so unchanged lines must match in count.
                break;
            }

            // Matching is by reference (==), so only the same instance counts. A run may be empty
            // on one side, giving from > to there, e.g. 5..4.
            while (matchesAt(a, pos1, changedLine) || matchesAt(b, pos2, changedLine)) {
                if (matchesAt(a, pos1, changedLine)) {
                    ++pos1;
                }
                if (matchesAt(b, pos2, changedLine)) {
                    ++pos2;
                }
            }
            if (pos1 > changedStart1 || pos2 > changedStart2) {
                Object comment = callback.onChange(changedStart1, pos1 - 1, changedStart2, pos2 - 1, changedLine);
                if (comment != null) {
                    result.add(comment);
                }
            }
        }

        return result;
    }

    private static boolean matchesAt(Object[] list, int index, Object object) {
        return index < list.length && list[index] == object;
    }
}

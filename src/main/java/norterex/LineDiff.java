package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.Edit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineDiff {
    /** For the three-way form: the parent line of each child line, -1 where there is none. */
    private final int[] parentLines;

    private LineDiff(int[] parentLines) {
        this.parentLines = parentLines;
    }

    /**
     * Matches the lines of a merge version (child) with those of one of its parents, by content
     * (histogram diff). Returns null when the parent has the content of the merge base, so it
     * contributed no line.
     */
    @Nullable
    public static LineDiff diff(@NotNull BlameVersion child, @NotNull BlameVersion parent, @Nullable BlameVersion base) {
        final PathIndex childIndex = indexOf(child);
        final PathIndex parentIndex = indexOf(parent);
        if (base != null) {
            final PathIndex baseIndex = indexOf(base);
            if (baseIndex.size() == parentIndex.size()
                    && LineEdit.computeEdits(baseIndex, parentIndex).isEmpty()) {
                return null;
            }
        }
        final int[] map = new int[childIndex.size()];
        Arrays.fill(map, -1);
        int c = 0;
        int p = 0;
        for (Edit edit : DiffAlgorithm.getAlgorithm(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM)
                .diff(PathIndex.COMPARATOR, parentIndex, childIndex)) {
            while (c < edit.getBeginB()) {
                map[c++] = p++;
            }
            c = edit.getEndB();
            p = edit.getEndA();
        }
        while (c < map.length) {
            map[c++] = p++;
        }
        return new LineDiff(map);
    }

    private static PathIndex indexOf(BlameVersion version) {
        final PathIndex index = new PathIndex();
        for (BlameLine line : version.getLines()) {
            index.add(line.getLineData());
        }
        return index;
    }

    /** The parent line the child line was taken over from, null if it is not in the parent. */
    @Nullable
    public Integer mapLine(int childLine) {
        final int line = parentLines[childLine];
        return line >= 0 ? line : null;
    }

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

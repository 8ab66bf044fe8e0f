package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.jetbrains.annotations.NotNull;

/**
 * One change between an old and a new list of lines, with inclusive ends: an insertion has
 * oldEnd = oldStart - 1, a deletion newEnd = newStart - 1.
 */
public final class LineEdit {
    private final String type;
    private final int oldStart;
    private final int oldEnd;
    private final int newStart;
    private final int newEnd;

    public LineEdit(@NotNull String type, int oldStart, int oldEnd, int newStart, int newEnd) {
        this.type = type;
        this.oldStart = oldStart;
        this.oldEnd = oldEnd;
        this.newStart = newStart;
        this.newEnd = newEnd;
    }

    /**
     * The edits turning oldLines into newLines (histogram diff), ordered by old start and not
     * overlapping.
     */
    @NotNull
    public static List<LineEdit> computeEdits(@NotNull PathIndex oldLines, @NotNull PathIndex newLines) {
        final EditList edits = DiffAlgorithm.getAlgorithm(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM)
                .diff(PathIndex.COMPARATOR, oldLines, newLines);
        final List<LineEdit> result = new ArrayList<>(edits.size());
        for (Edit edit : edits) {
            result.add(new LineEdit(edit.getType().name().toLowerCase(Locale.ROOT), edit.getBeginA(), edit.getEndA() - 1,
                    edit.getBeginB(), edit.getEndB() - 1));
        }
        return result;
    }

    /**
     * The edits turning oldLines into newLines, where the lines that are not blank are matched as
     * if there were no blank lines; the blank lines between them are then matched on their own.
     */
    @NotNull
    public static List<LineEdit> computeEditsSkippingEmptyLines(@NotNull PathIndex oldLines, @NotNull PathIndex newLines) {
        final List<Integer> oldKept = new ArrayList<>();
        final List<Integer> newKept = new ArrayList<>();
        final List<LineEdit> keptEdits = computeEdits(nonBlank(oldLines, oldKept), nonBlank(newLines, newKept));
        final List<LineEdit> result = new ArrayList<>();
        int oldPosition = 0;
        int newPosition = 0;
        for (LineEdit edit : keptEdits) {
            final int oldStart = toFullIndex(oldKept, edit.oldStart);
            final int newStart = toFullIndex(newKept, edit.newStart);
            final int oldEnd = edit.oldEnd >= edit.oldStart ? oldKept.get(edit.oldEnd) : oldStart - 1;
            final int newEnd = edit.newEnd >= edit.newStart ? newKept.get(edit.newEnd) : newStart - 1;
            addGapEdits(oldLines, oldPosition, oldStart, newLines, newPosition, newStart, result);
            result.add(new LineEdit(edit.type, oldStart, oldEnd, newStart, newEnd));
            oldPosition = oldEnd + 1;
            newPosition = newEnd + 1;
        }
        addGapEdits(oldLines, oldPosition, oldLines.size(), newLines, newPosition, newLines.size(), result);
        return result;
    }

    @NotNull
    private static PathIndex nonBlank(@NotNull PathIndex lines, @NotNull List<Integer> kept) {
        final PathIndex result = new PathIndex();
        for (int i = 0; i < lines.size(); i++) {
            if (!lines.get(i).isBlank()) {
                kept.add(i);
                result.add(lines.get(i));
            }
        }
        return result;
    }

    /** The full index of the kept line, or for a position after the last kept line the one after it. */
    private static int toFullIndex(@NotNull List<Integer> kept, int keptIndex) {
        return keptIndex < kept.size() ? kept.get(keptIndex) : kept.isEmpty() ? 0 : kept.get(kept.size() - 1) + 1;
    }

    /** The edits between two stretches that hold the same lines that are not blank. */
    private static void addGapEdits(@NotNull PathIndex oldLines, int oldFrom, int oldTo, @NotNull PathIndex newLines, int newFrom, int newTo,
                                    @NotNull List<LineEdit> result) {
        for (LineEdit edit : computeEdits(oldLines.slice(oldFrom, oldTo), newLines.slice(newFrom, newTo))) {
            result.add(new LineEdit(edit.type, edit.oldStart + oldFrom, edit.oldEnd + oldFrom, edit.newStart + newFrom, edit.newEnd + newFrom));
        }
    }

    @NotNull
    public String getType() {
        return type;
    }

    public int getOldStart() {
        return oldStart;
    }

    public int getOldEnd() {
        return oldEnd;
    }

    public int getNewStart() {
        return newStart;
    }

    public int getNewEnd() {
        return newEnd;
    }

    public int getOldCount() {
        return oldEnd - oldStart + 1;
    }

    public int getNewCount() {
        return newEnd - newStart + 1;
    }

    /**
     * The first line of the old side the edit touches; for an insertion the old line it is
     * inserted before.
     */
    public int getStartLine() {
        return oldStart;
    }

    /**
     * The last line of the old side the edit touches.
     */
    public int getEndLine() {
        return oldEnd;
    }

    @Override
    public String toString() {
        return type + " " + oldStart + ".." + oldEnd + " -> " + newStart + ".." + newEnd;
    }
}

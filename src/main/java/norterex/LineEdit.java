package norterex;

import java.util.ArrayList;
import java.util.List;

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
            result.add(new LineEdit(edit.getType().name().toLowerCase(), edit.getBeginA(), edit.getEndA() - 1,
                    edit.getBeginB(), edit.getEndB() - 1));
        }
        return result;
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

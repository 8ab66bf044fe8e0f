package norterex;

import java.io.IOException;

import com.miratra.common.io.ContentFactory;
import com.miratra.common.io.LineSeparator;
import com.miratra.io.CharsetInfoProvider;
import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.RawTextComparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The line diff of two texts (left: before, right: after), with the line separator and binary flag
 * of each side.
 */
public final class DiffModel {
    private final DiffText left;
    private final DiffText right;
    @Nullable
    private final EditList edits;

    private DiffModel(DiffText left, DiffText right, @Nullable EditList edits) {
        this.left = left;
        this.right = right;
        this.edits = edits;
    }

    /**
     * Reads both sides and, with computeEdits and two text sides, compares their lines (line ends
     * aside) with the histogram diff.
     *
     * @param noneSeparator the separator a side without any line end takes (e.g. Git's), or null
     * @param comparator    how lines compare; null takes it from settings, or compares exactly
     * @throws UpdateException when cancelToken reports the load cancelled
     */
    @NotNull
    public static DiffModel create(@NotNull CharsetInfoProvider leftDocument, @NotNull CharsetInfoProvider rightDocument,
                                   @Nullable ContentFactory leftSource, @Nullable ContentFactory rightSource,
                                   @Nullable LineSeparator noneSeparator, @Nullable RawTextComparator comparator,
                                   @Nullable DiffSettings settings, boolean computeEdits, @NotNull CommitFilter cancelToken) throws IOException, UpdateException {
        DiffText left = DiffText.read(leftDocument, leftSource, noneSeparator);
        UpdateException.checkCancelled(cancelToken);
        DiffText right = DiffText.read(rightDocument, rightSource, noneSeparator);
        UpdateException.checkCancelled(cancelToken);

        EditList edits = null;
        if (computeEdits && !left.isBinary() && !right.isBinary()) {
            RawTextComparator lineComparator = comparator != null ? comparator : settings != null ? settings.getComparator() : RawTextComparator.DEFAULT;
            edits = DiffAlgorithm.getAlgorithm(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM).diff(lineComparator, left.toRawText(), right.toRawText());
        }
        return new DiffModel(left, right, edits);
    }

    @NotNull
    public DiffText getLeft() {
        return left;
    }

    @NotNull
    public DiffText getRight() {
        return right;
    }

    /** The changed line ranges; null when not computed (lightweight load or a binary side). */
    @Nullable
    public EditList getEdits() {
        return edits;
    }
}

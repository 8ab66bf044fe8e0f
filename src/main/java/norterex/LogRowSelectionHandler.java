package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.GraphController.Navigator;

/**
 * Row rule for a log row that selects the row's annotated commit through CommitSelectionHelper
 * when it has one, and otherwise selects the row itself. A row is applicable when the helper
 * contains it. It is accepted only when the helper also contains it and it is either selected or
 * has a commit id.
 */
class LogRowSelectionHandler extends RowRule {
    private final CommitSelectionHelper helper;

    public LogRowSelectionHandler(@NotNull GraphModel graphModel, @NotNull RowFilter rowFilter, @NotNull Navigator navigator, @NotNull LogRow row) {
        super(row);

        this.helper = new CommitSelectionHelper(graphModel, rowFilter, navigator);

        this.refresh();
    }

    protected boolean matchesRow(@NotNull LogRow row) {
        return this.helper.contains(row);
    }

    protected boolean matchesOrHasRef(@NotNull LogRow row) {
        if (!this.helper.contains(row)) {
            return false;
        } else {
            // For example, a contained but unselected row without an annotation is rejected.
            return this.helper.isSelectedRow(row) || this.findCommitRef(row) != null;
        }
    }

    protected void handleRow(@NotNull LogRow row) {
        CommitId ref = findCommitRef(row);
        if (ref != null) {
            this.helper.select(ref, row);
        } else {
            this.helper.selectRow(row);
        }
    }

    @Nullable
    private CommitId findCommitRef(@NotNull LogRow row) {
        Annotatable annotatable = row.getAnnotatable(false);
        return annotatable != null ? annotatable.getCommitId() : null;
    }

    @Override
    protected boolean isApplicable(@NotNull NotesFilter annotatable) {
        // These casts assume every object given to the rule is a LogRow; anything else throws
        // ClassCastException.
        return this.matchesRow((LogRow) annotatable);
    }

    @Override
    protected boolean acceptsObject(@NotNull Object object) {
        return this.matchesOrHasRef((LogRow) object);
    }

    @Override
    protected void applyRow(@NotNull Object object) {
        this.handleRow((LogRow) object);
    }
}

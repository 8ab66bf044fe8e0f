package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on one row of the log window (a commit of the graph, a ref of the branches pane): it
 * is enabled while the rule applies to the row, and triggering it applies the rule to the row.
 * Subclasses call {@link #refresh()} once their fields are set.
 */
abstract class RowRule extends LoggingInit {
    @NotNull
    private final LogRow row;

    protected RowRule(@NotNull LogRow row) {
        this.row = row;
    }

    /** Whether the rule applies to the row. */
    protected abstract boolean isApplicable(@NotNull NotesFilter row);

    /** Whether the rule may be applied to the object now; by default when it applies to it. */
    protected boolean acceptsObject(@NotNull Object object) {
        return isApplicable((NotesFilter) object);
    }

    protected abstract void applyRow(@NotNull Object object);

    @Override
    public void refresh() {
        setEnabled(isApplicable(row));
        super.refresh();
    }

    @Override
    protected void performAction() {
        if (acceptsObject(row)) {
            applyRow(row);
        }
    }
}

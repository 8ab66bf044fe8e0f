package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Highlights in an annotate table the lines of the selected line's revision (or, with nothing
 * selected, of the revision chosen in the selector), while the view's window is active.
 */
public final class HighlightState {
    @Nullable
    private AnnotationTable table;
    @Nullable
    private ItemSelector selector;
    private boolean active = true;

    public void install(@NotNull AnnotationTable table, @Nullable ItemSelector selector) {
        this.table = table;
        this.selector = selector;
        table.addSelectionListener((start, end, offset) -> update());
        update();
    }

    public void setActive(boolean active) {
        this.active = active;
        update();
    }

    private void update() {
        if (table == null || table.getControl().isDisposed()) {
            return;
        }
        Object key = null;
        if (active) {
            AnnotatedLine line = table.getSelectedLine();
            Revision revision = line != null ? line.getRevision() : null;
            if (revision == null && selector != null && selector.getSelectedItem() instanceof Revision selected) {
                revision = selected;
            }
            key = revision != null ? revision.getKey() : null;
        }
        table.setHighlightedRevision(key);
    }
}

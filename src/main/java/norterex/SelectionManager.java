package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps one selection among the text viewers it manages: a viewer that gets a selection clears
 * the others'.
 */
public final class SelectionManager {
    private final List<TextViewer> viewers = new ArrayList<>();

    public void add(@NotNull TextViewer viewer) {
        viewers.add(viewer);
    }

    public void remove(@NotNull TextViewer viewer) {
        viewers.remove(viewer);
    }

    /** The viewer got a selection. */
    public void selected(@NotNull TextViewer viewer) {
        for (TextViewer other : viewers) {
            if (other != viewer && !other.isDisposed()) {
                other.clearSelection();
            }
        }
    }
}

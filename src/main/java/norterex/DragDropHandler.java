package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Decides what may be dragged out of a view and what a drop onto one of its rows does.
 *
 * @param <T> the type of the rows a drop can target
 */
public interface DragDropHandler<T> {

    /** The dragged items (selection items) that may be dragged at all. */
    @NotNull
    List filterDraggableObjects(@NotNull List candidates);

    /** Whether dropping the dragged items (with the meta-selection of the target row) onto the target does something. */
    boolean canDrop(@NotNull List dragged, @NotNull List metaSelection, @NotNull T target, boolean splitVertically);

    /** Performs the drop: offers the possible actions. */
    void drop(@NotNull List dragged, @NotNull List metaSelection, @NotNull T target, boolean splitVertically);
}

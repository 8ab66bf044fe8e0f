package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One thing a drop can do, offered in the drop menu. It is its own source of drop items.
 */
public interface DropItem extends DragActions {

    @Override
    default List createActions() {
        return Collections.singletonList(this);
    }

    @NotNull
    String getLabel();

    @NotNull
    String getDescription();

    /** Whether it can be done now; impossible items are shown disabled. */
    boolean isPossible();

    /** Whether it is shown in the menu even when it is the only item (instead of running at once). */
    boolean isImmediate();

    void execute();
}

package norterex;

import java.util.List;

/**
 * A source of drop items, expanded when the drop menu is built.
 */
public interface DragActions {

    /** The drop items (zero or more). */
    List createActions();
}

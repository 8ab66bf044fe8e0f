package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The log's commit graph as the views beside it see it: the commits selected in it.
 */
public interface LogGraphView {
    /** The ids of the selected commits, the primary one first; empty for none. */
    @NotNull
    List getSelectedItems();
}

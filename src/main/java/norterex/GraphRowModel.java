package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows a graph table shows, in order, and the layout that places them in lanes.
 */
public interface GraphRowModel {
    @NotNull
    List getRows();

    /** Null before the first layout. */
    @Nullable
    GraphLayoutBase getLayout();
}

package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The ParentOrder.AS_IS ordering: the nodes keep the order they were listed in.
 */
public final class AsIsOrdering {
    private AsIsOrdering() {
    }

    @NotNull
    public static List order(@NotNull List<CommitNode> nodes) {
        return new ArrayList<>(nodes);
    }
}

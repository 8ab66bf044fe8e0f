package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for {@link NodeMap}.
 */
final class NodeMapUtil {
    private NodeMapUtil() {
    }

    /** All nodes of the map, as a live view. */
    @NotNull
    static Collection<Node> getNodes(@NotNull NodeMap map) {
        return map.values();
    }
}

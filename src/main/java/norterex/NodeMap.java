package norterex;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node lookup by commit id: each node is stored under the key its key function gives. A sorted
 * map keeps the keys in the order of the comparator, otherwise a hash map of the given capacity
 * is used.
 */
public final class NodeMap {
    private final Function<Node, CommitId> keyFunction;
    private final Map<CommitId, Node> nodes;

    public NodeMap(int initialCapacity, boolean sorted, @NotNull Function<Node, CommitId> keyFunction,
                   @NotNull Comparator<CommitId> keyOrder) {
        this.keyFunction = keyFunction;
        this.nodes = sorted ? new TreeMap<>(keyOrder) : new HashMap<>(initialCapacity);
    }

    public void add(@NotNull Node node) {
        nodes.put(keyFunction.apply(node), node);
    }

    @Nullable
    public Node getNode(@NotNull CommitId id) {
        return nodes.get(id);
    }

    /** The stored nodes, as a live view. */
    @NotNull
    Collection<Node> values() {
        return nodes.values();
    }

    public int size() {
        return nodes.size();
    }
}

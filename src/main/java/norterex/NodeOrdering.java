package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * How a filtered graph is ordered: children always before parents; after a commit the walk goes on
 * with its first parent (primary parents first) or its last merge parent (merge parents first), so
 * a line of the chosen parents stays together.
 */
public final class NodeOrdering {
    private static final NodeOrdering DEFAULTS = new NodeOrdering(ParentOrder.PRIMARY_PARENTS_FIRST);

    @NotNull
    private final ParentOrder parentOrder;

    public NodeOrdering(@NotNull ParentOrder parentOrder) {
        this.parentOrder = parentOrder;
    }

    @NotNull
    public static NodeOrdering defaults() {
        return DEFAULTS;
    }

    @NotNull
    public ParentOrder getParentOrder() {
        return parentOrder;
    }

    /**
     * Orders the linked CommitNodes (see CommitNode.linkParents): a node comes once all its
     * children came; tips start in their given order.
     */
    @NotNull
    public static List sort(@NotNull List<CommitNode> nodes, @NotNull NodeOrdering ordering) {
        final Map<CommitNode, Integer> pendingChildren = new HashMap<>();
        for (final CommitNode node : nodes) {
            final List children = node.peekChildren();
            pendingChildren.put(node, children != null ? children.size() : 0);
        }
        final Deque<CommitNode> stack = new ArrayDeque<>();
        for (int i = nodes.size() - 1; i >= 0; i--) {
            if (pendingChildren.get(nodes.get(i)) == 0) {
                stack.push(nodes.get(i));
            }
        }
        final boolean primaryFirst = ordering.parentOrder != ParentOrder.MERGE_PARENTS_FIRST;
        final List<CommitNode> result = new ArrayList<>(nodes.size());
        final Set<CommitNode> done = new HashSet<>();
        while (!stack.isEmpty()) {
            final CommitNode node = stack.pop();
            if (!done.add(node)) {
                continue;
            }
            result.add(node);
            final List<CommitNode> parents = (List<CommitNode>)node.getParents();
            // The parent pushed last is taken next.
            for (int i = 0; i < parents.size(); i++) {
                final CommitNode parent = parents.get(primaryFirst ? parents.size() - 1 - i : i);
                final int left = pendingChildren.merge(parent, -1, Integer::sum);
                if (left == 0) {
                    stack.push(parent);
                }
            }
        }
        return result;
    }
}

package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a repository tree, named by one path segment below its parent. A node has child
 * nodes, entries for the nested repositories its scan found, and a value once it is loaded.
 *
 * @param <K> the key type the tree is built for
 * @param <V> the value type
 */
public class TreeNode<K, V extends RepoValue> {
    @Nullable
    private final TreeNode<K,V> parent;
    private final String name;
    final Map<String,TreeNode<K,V>> children = new LinkedHashMap<>();
    final Map<String,RepoEntry> repos = new LinkedHashMap<>();
    @Nullable
    private V value;

    /** Creates a node and adds it to its parent; a root has no parent and an empty name. */
    public TreeNode(@Nullable TreeNode<K,V> parent, @NotNull String name) {
        this.parent = parent;
        this.name = name;
        if (parent != null) {
            parent.children.put(name, this);
        }
    }

    @Nullable
    public TreeNode<K,V> getParent() {
        return parent;
    }

    @NotNull
    public RepoPath getPath() {
        return parent == null ? RepoPath.ROOT : RepoPath.child(parent.getPath(), name);
    }

    public boolean hasValue() {
        return value != null;
    }

    @NotNull
    public V getValue() {
        return Assertions.notNull(value);
    }

    public void setValue(@NotNull V value) {
        this.value = value;
    }

    /** Whether the node is a repository's own node (not one of the directories it owns). */
    public boolean isRepository() {
        return value != null && value.isRepository();
    }

    /** The repository that owns this node. */
    @NotNull
    public ScanNode getRepoNode() {
        return getValue().getOwner();
    }

    /** Whether the node has no child nodes. */
    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** The entry of the nested repository with this name, or null. */
    @Nullable
    public RepoEntry getChild(@NotNull String name) {
        return repos.get(name);
    }

    /**
     * Walks the subtree depth-first. Children removed or added through the walk while the visitor
     * is in enter are taken into account for the descent.
     *
     * @param childrenOnly when true, the visitor sees the children's subtrees but not this node
     */
    @SuppressWarnings("unchecked")
    public void walk(@NotNull NodeWalkVisitor visitor, boolean childrenOnly) {
        if (!childrenOnly) {
            NodeWalk walk = new NodeWalk((TreeNode<RepoNode,RepoValue>) (TreeNode<?,?>) this);
            VisitResult result = visitor.enter(walk);
            if (result == VisitResult.SKIP) {
                return;
            }
            if (result == VisitResult.RECURSE) {
                walkChildren(visitor);
            }
            visitor.exit(walk);
        } else {
            walkChildren(visitor);
        }
    }

    private void walkChildren(@NotNull NodeWalkVisitor visitor) {
        for (TreeNode<K,V> child : new ArrayList<>(children.values())) {
            child.walk(visitor, false);
        }
    }

    @Override
    public String toString() {
        return getPath().toString();
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree of nodes a workspace's scans fill: one node per path, starting at the workspace root.
 */
public final class NodeTree implements TreeFactory {
    private final TreeNode<RepoNode,RepoValue> root = new TreeNode<>(null, "");

    /**
     * Returns the node at the path, or null if it does not exist yet. With create set, missing
     * nodes on the way are created, so the result is never null.
     */
    @Nullable
    public TreeNode<RepoNode,RepoValue> find(@NotNull RepoPath path, boolean create) {
        TreeNode<RepoNode,RepoValue> node = root;
        for (String name : path.getSegments()) {
            TreeNode<RepoNode,RepoValue> child = node.children.get(name);
            if (child == null) {
                if (!create) {
                    return null;
                }
                child = new TreeNode<>(node, name);
            }
            node = child;
        }
        return node;
    }

    /** Returns the node at the path, which must exist. */
    @NotNull
    public TreeNode<RepoNode,RepoValue> get(@NotNull RepoPath path) {
        return Assertions.notNull(find(path, false));
    }

    @Override
    @NotNull
    public TreeNode<RepoNode,RepoValue> getOrCreate(@NotNull RepoPath path) {
        return Assertions.notNull(find(path, true));
    }

    /** Drops every node below the root, and the root's value stays. */
    void clear() {
        root.children.clear();
        root.repos.clear();
    }
}

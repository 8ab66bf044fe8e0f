package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The node a {@link NodeWalkVisitor} is at, with its child nodes and repository entries. The
 * lists are copies, so a visitor may remove children or entries while it goes through them.
 */
public final class NodeWalk {
    private final TreeNode<RepoNode,RepoValue> node;

    NodeWalk(@NotNull TreeNode<RepoNode,RepoValue> node) {
        this.node = node;
    }

    @NotNull
    public TreeNode<RepoNode,RepoValue> getNode() {
        return node;
    }

    @NotNull
    public List<TreeNode<RepoNode,RepoValue>> getChildren() {
        return new ArrayList<>(node.children.values());
    }

    @Nullable
    public TreeNode<RepoNode,RepoValue> getChild(@NotNull String name) {
        return node.children.get(name);
    }

    @NotNull
    public List<RepoEntry> getRepos() {
        return new ArrayList<>(node.repos.values());
    }

    public void removeChild(@NotNull TreeNode<RepoNode,RepoValue> child) {
        node.children.values().remove(child);
    }

    public void removeAllChildren() {
        node.children.clear();
    }

    public void removeRepo(@NotNull RepoEntry entry) {
        node.repos.values().remove(entry);
    }

    public void removeAllRepos() {
        node.repos.clear();
    }
}

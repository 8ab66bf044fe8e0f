package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives a scan the nodes of the repository tree it fills, creating missing nodes on the way.
 */
public interface TreeFactory {

    @NotNull
    TreeNode<RepoNode,RepoValue> getOrCreate(@NotNull RepoPath path);
}

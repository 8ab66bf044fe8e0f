/*
 * Walk visitor that gathers the paths of repositories nested below a start node. Repository tree
 * nodes below the start are recorded and not entered. On exit, entries with a status that have no
 * tree node of their own are recorded as well, so repositories without nodes still get listed.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class NodeCollector implements NodeWalkVisitor {
    final TreeNode<?,?> node;
    final List<RepoPath> results;

    NodeCollector(TreeNode<?,?> node, List<RepoPath> results) {
        this.node = node;
        this.results = results;
    }

    @Override
    public VisitResult enter(@NotNull NodeWalk walk) {
        TreeNode<?,?> current = walk.getNode();
        // The start node is always entered, even when it is a repository itself, so its own path
        // is never collected.
        if (current == node) {
            return VisitResult.RECURSE;
        } else if (current.isRepository()) {
            results.add(current.getPath()); // scan into repository
            return VisitResult.SKIP;
        } else {
            return VisitResult.RECURSE;
        }
    }

    @Override
    public void exit(@NotNull NodeWalk walk) {
        for (RepoEntry entry : walk.getRepos()) {
            // Entries with a null status are never collected.
            if (entry.getStatus() != null) {
                TreeNode<?,?> child = walk.getChild(entry.getName());
                if (child == null) {
                    results.add(entry.getFullPath()); // does not contain it as tree node => scan into repository
                }
            }
        }
    }
}

/*
 * Walk visitor that applies a ScanRecord to the part of the tree owned by one repository. enter
 * skips unchanged paths and nested repositories other than the start node, and empties removed
 * nodes. It also drops changed children and entries that carry a different depth, and removes
 * nested repository nodes whose entry is no longer usable. exit then recomputes visibility,
 * conflict and dirty flags from the children and entries and stores them through updateFlags.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class NodeUpdater implements NodeWalkVisitor {
    final TreeNode<RepoNode,RepoValue> node;
    final ScanNode repoNode;
    final ScanRecord diff;
    final int depth;

    NodeUpdater(TreeNode<RepoNode,RepoValue> node, ScanNode repoNode, ScanRecord diff, int depth) {
        this.node = node;
        this.repoNode = repoNode;
        this.diff = diff;
        this.depth = depth;
    }

    @Override
    public VisitResult enter(@NotNull NodeWalk walk) {
        TreeNode<RepoNode,RepoValue> current = walk.getNode();
        // Nested repositories belong to their own scan and are skipped. The start node is handled
        // even though it is a repository.
        if (current != node && current.isRepository()) {
            return VisitResult.SKIP;
        }

        RepoValue repoValue = current.getValue();
        // Every node reached must belong to the start node's owner.
        Assertions.check(repoValue.getOwner() == repoNode);
        RepoPath path = repoValue.getPath();
        // A path the record marks as neither changed nor removed is not descended into.
        if (!diff.isChanged(path) && !diff.isRemoved(path)) {
            return VisitResult.SKIP;
        }
        // A removed node loses all its children and entries, then only exit runs. With nothing
        // left to merge, exit stores NONE, NONE and not dirty.
        if (repoValue.getAction() == PathAction.REMOVE) {
            walk.removeAllChildren();
            walk.removeAllRepos();
            return VisitResult.JUST_POST_VISIT;
        }

        Map<String,TreeNode<RepoNode,RepoValue>> toDelete = null;
        for (TreeNode<RepoNode,RepoValue> child : walk.getChildren()) {
            // A child without a value breaks the tree's rules. The message lists the start path,
            // the owner, the child's ancestor chain with descriptions, and the record.
            if (!child.hasValue()) {
                StringBuilder sb = new StringBuilder();
                sb.append(node.getPath()).append("\n");
                sb.append(repoNode).append("\n");
                sb.append(child.getPath()).append("\n");
                while (child != null) {
                    RepoValue v = child.hasValue() ? child.getValue() : null;
                    sb.append(child.getPath()).append(": ").append(v != null ? v.getDescription() : null).append("\n");
                    child = child.getParent();
                }
                sb.append(diff);
                throw new ConsistencyException(sb.toString());
            }
            RepoValue childValue = child.getValue();
            if (!child.isRepository()) {
                Assertions.check(childValue.getOwner() == repoNode);
                // A non-repository child carrying a different depth is removed only when the
                // record marks its path as changed.
                if (childValue.getDepth() != depth) { // depth needs to be updated
                    if (diff.isChanged(childValue.getPath())) {
                        walk.removeChild(child);
                    }
                }
            } else {
                // Nested repository children become deletion candidates, keyed by name.
                if (toDelete == null) {
                    toDelete = new HashMap<>();
                }
                toDelete.put(child.getValue().getName(), child);
            }
        }
        for (RepoEntry entry : walk.getRepos()) {
            Assertions.check(entry.getOwner() == repoNode);
            if (entry.getDepth() != depth) { // depth needs to be updated
                if (diff.isEntryChanged(entry.getPath())) {
                    walk.removeRepo(entry);
                }
            }
            if (toDelete != null) {
                String entryName = entry.getName();
                TreeNode<RepoNode,RepoValue> tdNode = toDelete.get(entryName);
                // A candidate is kept when a usable entry with the same name exists. For example,
                // a nested "lib" whose entry is DELETED stays in toDelete and is removed below.
                if (tdNode != null && LocalRepository.isUsable(entry)) {
                    toDelete.remove(entryName);
                }
            }
        }
        if (toDelete != null) {
            for (String name : toDelete.keySet()) {
                walk.removeChild(toDelete.get(name));
            }
        }
        return VisitResult.RECURSE;
    }

    @Override
    public void exit(@NotNull NodeWalk walk) {
        FlagState aVisibility = FlagState.NONE;
        FlagState aConflicts = FlagState.NONE;
        boolean dirty = false;

        for (TreeNode<RepoNode,RepoValue> child : walk.getChildren()) {
            RepoValue value = child.getValue();
            aVisibility = FlagState.merge(aVisibility, value.getFlagA());
            aConflicts = FlagState.merge(aConflicts, value.getFlagB());
            // Only non-repository children pass dirtiness upward; a nested repository's dirty
            // state stays with it.
            dirty |= !child.isRepository() && value.isDirty();
        }

        for (RepoEntry repo : walk.getRepos()) {
            aVisibility = LocalRepository.isVisible(repo) ? FlagState.SET : aVisibility;
            aConflicts = LocalRepository.hasConflicts(repo) ? FlagState.SET : aConflicts;
            // Only MODIFIED entries mark the node dirty; other change types affect just the
            // conflict flag.
            dirty |= (repo.getChange() == ChangeType.MODIFIED);
        }

        LocalRepository.updateFlags(walk.getNode(), aVisibility, aConflicts, dirty, depth);
    }
}

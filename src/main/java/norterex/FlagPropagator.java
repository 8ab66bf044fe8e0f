/*
 * Walk visitor that recomputes one node's visibility and conflict flags from its direct children
 * and repository entries, without descending any further. It keeps the node's existing dirty flag
 * and passes the given depth through to updateFlags.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FlagPropagator implements NodeWalkVisitor {

    final int depth;

    FlagPropagator(int depth) {
        this.depth = depth;
    }


    @Override
    public VisitResult enter(@NotNull NodeWalk walk) {
        // Declining recursion here means only exit runs, and only for the node the walk starts on.
        return VisitResult.JUST_POST_VISIT;
    }

    @Override
    public void exit(@NotNull NodeWalk walk) {
        FlagState aVisibility = FlagState.NONE;
        FlagState aConflicts = FlagState.NONE;

        for (TreeNode<RepoNode,RepoValue> child : walk.getChildren()) {
            RepoValue value = child.getValue();
            aVisibility = FlagState.merge(aVisibility, value.getFlagA());
            aConflicts = FlagState.merge(aConflicts, value.getFlagB());
        }

        for (RepoEntry repo : walk.getRepos()) {
            // Any visible entry forces SET, whatever the merge over the children produced.
            aVisibility = LocalRepository.isVisible(repo) ? FlagState.SET : aVisibility;
            aConflicts = LocalRepository.hasConflicts(repo) ? FlagState.SET : aConflicts;
        }

        // Dirty is copied from the node's current value, so only the two flags can change here.
        LocalRepository.updateFlags(walk.getNode(), aVisibility, aConflicts, walk.getNode().getValue().isDirty(), this.depth);
    }
}

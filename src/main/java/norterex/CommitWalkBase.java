package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Walks the commit net from a set of start nodes: of the nodes the net hands out (children
 * before parents), only those reached from a start node are passed on to the visitor. Subclasses
 * tell how many parents of a commit the walk follows.
 */
abstract class CommitWalkBase implements WalkVisitor {

    private final Set<CommitId> reached = new HashSet<>();
    private final WalkVisitor visitor;

    protected CommitWalkBase(@NotNull Collection<CommitKey> start, @NotNull WalkVisitor visitor) {
        for (CommitKey key : start) {
            reached.add(key.getId());
        }
        this.visitor = visitor;
    }

    /** The number of parents of the commit the walk follows, first parent first. */
    protected abstract int countParents(@NotNull CommitKey commitKey);

    @Override
    public boolean process(@NotNull CommitKey commitKey, @NotNull CommitMapper commitMapper) {
        // Nodes that no walked node leads to are skipped, and the net goes on.
        if (!reached.remove(commitKey.getId())) {
            return true;
        }
        final int[] left = {countParents(commitKey)};
        commitMapper.forEachParent(commitKey, parent -> {
            if (left[0]-- <= 0) {
                return false;
            }
            reached.add(parent);
            return true;
        });
        return visitor.process(commitKey, commitMapper);
    }
}

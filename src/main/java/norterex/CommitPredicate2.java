package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.StopWalkException;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;

/**
 * Matches the entries that differ between the trees of a walk; stops the walk once the task's
 * cancel token is set.
 */
public final class CommitPredicate2 extends TreeFilter {
    @NotNull
    private final CommitFilter cancel;

    public CommitPredicate2(@NotNull CommitFilter cancel) {
        this.cancel = cancel;
    }

    @Override
    public boolean include(TreeWalk walker) throws IOException {
        if (cancel.isCancelled()) {
            throw StopWalkException.INSTANCE;
        }
        return TreeFilter.ANY_DIFF.include(walker);
    }

    @Override
    public boolean shouldBeRecursive() {
        return false;
    }

    @Override
    public TreeFilter clone() {
        return this;
    }
}

package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * A topological order of the commits of a repository: every commit comes before its parents.
 */
public interface CommitOrdering {
    /**
     * Position of the commit in the order; lower comes first.
     */
    long indexOf(@NotNull AnyObjectId commit);
}

package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The options a log graph build walks with: how it finds parents, the commits it hides and the
 * SVN ids it maps.
 */
public interface LogOptions {

    @NotNull
    ParentLookup getWalkMode();

    @NotNull
    Set<CommitId> getHiddenIds();

    /** Null when the repository has no SVN bridge. */
    @Nullable
    SvnSupport getStats();

    /** The commits of the refs, the key of the graph cache. */
    @NotNull
    Collection<CommitId> getCommits();
}

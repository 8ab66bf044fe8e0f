package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parents of a commit as a log walk sees them: the first and second parent, and a graft that
 * replaces a commit's history.
 */
public interface ParentLookup {

    /** Null for a root commit. */
    @Nullable
    CommitId firstParent(@NotNull CommitId id);

    /** Null unless the commit is a merge. */
    @Nullable
    CommitId secondParent(@NotNull CommitId id);

    /** Null when no graft is recorded for the commit. */
    @Nullable
    Graft graft(@NotNull CommitId id);
}

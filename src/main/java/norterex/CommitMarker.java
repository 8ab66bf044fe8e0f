package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit filter of the log graph: which commits it marks as matching, and the key that tells
 * two filters apart.
 */
public interface CommitMarker {

    /** The key that identifies the filter. */
    @NotNull
    FilterKey getKey();

    boolean matches(@NotNull Commit commit, @NotNull RefCommits refCommits, CommitFilter cancel);
}

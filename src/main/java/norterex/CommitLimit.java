package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells a log walk when it has read enough commits.
 */
public interface CommitLimit {

    /** A limit that is never reached. */
    CommitLimit NONE = (id, sequence) -> false;

    /**
     * @param sequence the position of the commit in the walk
     */
    boolean isLimitReached(@NotNull CommitId id, int sequence);
}

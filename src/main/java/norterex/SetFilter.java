package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A commit limit that stops the walk at the given commits, e.g. the commits excluded from a log.
 */
public final class SetFilter implements CommitLimit {

    @NotNull
    private final Set<CommitId> stopAt;

    public SetFilter(@NotNull Set<CommitId> stopAt) {
        this.stopAt = stopAt;
    }

    @Override
    public boolean isLimitReached(@NotNull CommitId id, int sequence) {
        return stopAt.contains(id);
    }
}

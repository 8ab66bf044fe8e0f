package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit limit reached once the walk has read the given number of commits.
 */
public final class LimitFilter implements CommitLimit {

    private final int maxCommits;

    public LimitFilter(int maxCommits) {
        this.maxCommits = maxCommits;
    }

    @Override
    public boolean isLimitReached(@NotNull CommitId id, int sequence) {
        return sequence >= maxCommits;
    }
}

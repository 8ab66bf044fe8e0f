package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit limit that never stops at the commits its matcher matches, so those are read even
 * past the wrapped limit.
 */
public final class MatchFilter implements CommitLimit {

    @NotNull
    private final SetMatcher matcher;
    @NotNull
    private final CommitLimit limit;

    public MatchFilter(@NotNull SetMatcher matcher, @NotNull CommitLimit limit) {
        this.matcher = matcher;
        this.limit = limit;
    }

    @Override
    public boolean isLimitReached(@NotNull CommitId id, int sequence) {
        return !matcher.matches(id) && limit.isLimitReached(id, sequence);
    }
}

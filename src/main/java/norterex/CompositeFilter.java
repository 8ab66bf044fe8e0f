package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit limit that is reached as soon as either of its two limits is reached.
 */
public final class CompositeFilter implements CommitLimit {

    @NotNull
    private final CommitLimit first;
    @NotNull
    private final CommitLimit second;

    public CompositeFilter(@NotNull CommitLimit first, @NotNull CommitLimit second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean isLimitReached(@NotNull CommitId id, int sequence) {
        return first.isLimitReached(id, sequence) || second.isLimitReached(id, sequence);
    }
}

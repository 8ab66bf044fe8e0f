package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Recognises replies to pull requests: entries anchored at one of the given pull request IDs.
 */
final class ReplyMatches {
    private ReplyMatches() {
    }

    /** The ID of the pull request the entry replies to, null if it replies to none of the IDs. */
    static @Nullable ReviewId match(@NotNull ReviewEntry entry, @NotNull Set<ReviewId> ids) {
        final ReviewId id = entry.getAnchor().getReviewId();
        return id != null && ids.contains(id) ? id : null;
    }
}

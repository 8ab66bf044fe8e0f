package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Recognises pull request entries: entries anchored at a source branch and its commit.
 */
final class PendingComments {
    private PendingComments() {
    }

    /** The source branch of a pull request entry, null for other entries. */
    static @Nullable RefName match(@NotNull ReviewEntry entry) {
        final ReviewAnchor anchor = entry.getAnchor();
        return anchor.getCommitId() != null ? anchor.getRef() : null;
    }
}

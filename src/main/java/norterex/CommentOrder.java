package norterex;

import java.util.Comparator;

/**
 * Order of review comments: oldest first, then by ID.
 */
final class CommentOrder {
    static final Comparator<VersionComment> ORDER = Comparator
            .comparingLong((VersionComment c) -> c.getComment().getEntry().getContent().getTime())
            .thenComparing(c -> c.getComment().getId().getValue());

    private CommentOrder() {
    }
}

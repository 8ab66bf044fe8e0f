package norterex;

import java.util.Comparator;

/**
 * The order of the comments on a commit: oldest first, then by author.
 */
final class CommentComparator {
    static final Comparator<CommentItem> DEFAULT = Comparator
            .comparing((CommentItem item) -> item.getComment().getDate())
            .thenComparing(item -> item.getComment().getAuthor());

    private CommentComparator() {
    }
}

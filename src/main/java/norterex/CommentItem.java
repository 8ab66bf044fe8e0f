package norterex;

/**
 * A comment shown in a painted comment row of the preview, which the provider renders, paints
 * and offers actions for.
 */
public interface CommentItem {
}

package norterex;

/**
 * An item a review provider contributes to the views: a pull request, a version or a comment.
 */
public interface ReviewItem {
}

package norterex;

/**
 * Something shown in the comment rows of a commit: a comment, or a group of them.
 */
public interface CommentObject {
}

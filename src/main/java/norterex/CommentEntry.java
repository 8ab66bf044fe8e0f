package norterex;

/**
 * A merge request thread read from a GitLab server.
 */
public interface CommentEntry extends CommentNode {
}

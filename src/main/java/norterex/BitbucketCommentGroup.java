package norterex;

/**
 * A pull request thread read from a Bitbucket Server.
 */
public interface BitbucketCommentGroup extends CommentNode {
}

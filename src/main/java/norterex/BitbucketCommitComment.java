package norterex;

/**
 * A Bitbucket comment on a commit as a whole.
 */
interface BitbucketCommitComment extends BitbucketComment {
}

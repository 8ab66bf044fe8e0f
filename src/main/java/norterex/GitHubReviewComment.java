package norterex;

/**
 * A comment of a GitHub pull request review.
 */
interface GitHubReviewComment extends RepoComment {
}

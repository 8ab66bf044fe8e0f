package norterex;

/**
 * A comment on the conversation of a GitHub pull request (an issue comment).
 */
interface IssueComment extends RepoComment {
}

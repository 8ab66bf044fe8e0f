package norterex;

/**
 * A GitLab comment on a commit as a whole.
 */
interface GitLabCommitComment extends GitLabComment {
}

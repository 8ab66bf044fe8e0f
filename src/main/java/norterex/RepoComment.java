package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A comment read from a GitHub repository: on a commit, or on a pull request or issue.
 */
interface RepoComment extends Comment {
    @NotNull
    CommitId getCommitId();

    /** The GitHub repository the comment was read from. */
    @NotNull
    GitHubRepoRef getRepoRef();

    long getCommentId();
}

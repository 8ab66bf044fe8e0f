package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A comment read from a GitLab project, on a commit or on a line of a commit's file.
 */
interface GitLabComment extends ReviewItem, Comment {
    @NotNull
    CommitId getCommitId();

    /** The GitLab project the comment was read from, by which its account is found. */
    @NotNull
    Object getRepository();

    long getId();
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment read from a Bitbucket repository, on a commit or on a line of a commit's file; a reply
 * knows the comment it answers.
 */
interface BitbucketComment extends Comment {
    @NotNull
    CommitId getCommitId();

    /** The key of the comment (its id on the server), by which its repository's account is found. */
    @NotNull
    Object getKey();

    @Nullable
    BitbucketComment getParent();
}

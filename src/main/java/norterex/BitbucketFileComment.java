package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Bitbucket comment on a line of a commit's file.
 */
interface BitbucketFileComment extends BitbucketComment {
    @NotNull
    CommentLocation getLocation();

    /** The version of the comment, raised by each edit. */
    int getVersion();
}

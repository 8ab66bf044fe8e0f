package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A GitLab comment on a line of a commit's file; a reply knows the comment it answers.
 */
interface CommitItem extends GitLabComment {
    @NotNull
    CommentLocation getLocation();

    @Nullable
    CommitItem getParent();

    /** Orders the replies to a comment, oldest first. */
    long getSortKey();

    /** The title of the thread the comment starts or belongs to. */
    @NotNull
    String getTitle();

    /** The address of the comment on the server, below the API of its account. */
    @NotNull
    String getUrl();
}

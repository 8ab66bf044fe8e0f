package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What an operation on a Bitbucket Server does with what a {@link ReviewTask} names: a comment, a
 * text for a pull request, a pull request thread.
 */
interface BitbucketCommentVisitor {
    void handleComment(@NotNull BitbucketComment comment) throws GitException;

    void handleText(@NotNull String text, @Nullable CommentLocation location, @NotNull PullRequestInfo pullRequest) throws GitException;

    void handleThread(@NotNull PullRequestInfo pullRequest) throws GitException;
}

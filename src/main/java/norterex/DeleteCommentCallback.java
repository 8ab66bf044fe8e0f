/*
 * Posts the text entered in a comment dialog as a review comment on the same commit, path and
 * location as the given comment, passing that comment's id along; the dialog and UI context given
 * to the constructor are not kept.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the text of the comment dialog as a reply to a review comment.
 */
final class DeleteCommentCallback implements CommentDialog.Callback {
    private final @NotNull PullRequestReviewHandler handler;
    private final @NotNull GitEnvironment environment;
    private final @NotNull ReviewComment comment;

    DeleteCommentCallback(@NotNull PullRequestReviewHandler handler, @NotNull CommentDialog dialog,
                          @NotNull GitEnvironment environment, @NotNull UiContext uiContext, @NotNull ReviewComment comment) {
        this.handler = handler;
        this.environment = environment;
        this.comment = comment;
    }

    @Override
    public void accept(@NotNull String text) {
        // The commit id is cast after Assertions.notNull, so the comment needs a commit id here.
        ReviewCommentOperation.post(handler.repositoryAccess, environment,
                (CommitId) Assertions.notNull(comment.getCommitRef().getCommitId()), comment.getPathRef(),
                comment.getLocation(), comment.getId(), text);
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the dialog to edit a review comment or a hosting comment.
 */
final class EditCommentAction extends LoggingInit {
    private final @NotNull Runnable edit;

    /** The handler's deleteComment opens the edit dialog. */
    EditCommentAction(@NotNull PullRequestReviewHandler handler, @NotNull String title, @NotNull ReviewActionContext context,
                      @NotNull ThreadComment comment) {
        super(title);
        this.edit = () -> handler.deleteComment(context.getEnvironment(), comment);
    }

    /** The provider's isRenderable(key, item) opens the edit dialog. */
    EditCommentAction(@NotNull AbstractHostingReviewProvider provider, @NotNull String title, @NotNull CommentItem item,
                      @NotNull RepoKey key) {
        super(title);
        this.edit = () -> provider.isRenderable(key, item);
    }

    @Override
    protected void execute() {
        edit.run();
    }
}

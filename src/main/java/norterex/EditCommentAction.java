package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the dialog to edit a review comment.
 */
final class EditCommentAction extends LoggingInit {
    private final @NotNull PullRequestReviewHandler handler;
    private final @NotNull ReviewActionContext context;
    private final @NotNull ThreadComment comment;

    EditCommentAction(@NotNull PullRequestReviewHandler handler, @NotNull String title, @NotNull ReviewActionContext context,
                      @NotNull ThreadComment comment) {
        super(title);
        this.handler = handler;
        this.context = context;
        this.comment = comment;
    }

    /** The handler's deleteComment opens the edit dialog. */
    @Override
    protected void execute() {
        handler.deleteComment(context.getEnvironment(), comment);
    }
}

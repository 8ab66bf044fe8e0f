package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the dialog to reply to a review comment.
 */
final class ReplyCommentAction extends LoggingInit {
    private final @NotNull PullRequestReviewHandler handler;
    private final @NotNull ReviewActionContext context;
    private final @NotNull ThreadComment comment;

    ReplyCommentAction(@NotNull PullRequestReviewHandler handler, @NotNull String title, @NotNull ReviewActionContext context,
                       @NotNull ThreadComment comment) {
        super(title);
        this.handler = handler;
        this.context = context;
        this.comment = comment;
    }

    /** The handler's editComment opens the reply dialog. */
    @Override
    protected void execute() {
        handler.editComment(context.getEnvironment(), comment);
    }
}

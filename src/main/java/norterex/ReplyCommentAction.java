package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the dialog to reply to a review comment or a hosting comment.
 */
final class ReplyCommentAction extends LoggingInit {
    private final @NotNull Runnable reply;

    /** The handler's editComment opens the reply dialog. */
    ReplyCommentAction(@NotNull PullRequestReviewHandler handler, @NotNull String title, @NotNull ReviewActionContext context,
                       @NotNull ThreadComment comment) {
        super(title);
        this.reply = () -> handler.editComment(context.getEnvironment(), comment);
    }

    ReplyCommentAction(@NotNull AbstractHostingReviewProvider provider, @NotNull String title, @NotNull Comment comment,
                       @NotNull RepoKey key) {
        super(title);
        this.reply = () -> provider.startReply(comment, key);
    }

    @Override
    protected void execute() {
        reply.run();
    }
}

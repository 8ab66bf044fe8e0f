package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes a review comment.
 */
final class DeleteCommentAction extends LoggingInit {
    private final @NotNull PullRequestReviewHandler handler;
    private final @NotNull ThreadComment comment;
    private final @NotNull ReviewActionContext context;

    DeleteCommentAction(@NotNull PullRequestReviewHandler handler, @NotNull String title, @NotNull ThreadComment comment,
                        @NotNull ReviewActionContext context) {
        super(title);
        this.handler = handler;
        this.comment = comment;
        this.context = context;
    }

    @Override
    protected void execute() {
        handler.confirmDeleteComments(context.getEnvironment(), Collections.singletonList(comment));
    }
}

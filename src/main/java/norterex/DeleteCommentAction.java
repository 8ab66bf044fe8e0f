/*
 * Deletes a comment of one of two kinds: each constructor captures its deletion as a runnable, the
 * review path through the handler and the hosting path through the provider, and execute only runs
 * it.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes a review comment or a hosting comment.
 */
final class DeleteCommentAction extends LoggingInit {
    private final @NotNull Runnable delete;

    DeleteCommentAction(@NotNull PullRequestReviewHandler handler, @NotNull String title, @NotNull ThreadComment comment,
                        @NotNull ReviewActionContext context) {
        super(title);
        // Both paths pass a one-element list, since the action stands for a single comment.
        this.delete = () -> handler.confirmDeleteComments(context.getEnvironment(), Collections.singletonList(comment));
    }

    DeleteCommentAction(@NotNull AbstractHostingReviewProvider provider, @NotNull String title, @NotNull CommentItem item,
                        @NotNull RepoKey key) {
        super(title);
        this.delete = () -> provider.deleteComments(key.getRepository(), Collections.singletonList(item));
    }

    @Override
    protected void execute() {
        delete.run();
    }
}

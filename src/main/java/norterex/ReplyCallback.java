/*
 * Turns the text accepted in a comment dialog into a background job that replies to one hosting
 * comment, built from the provider, comment, repository key and UI context the constructor keeps.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Posts the text of the dialog as a reply to a hosting comment.
 */
final class ReplyCallback implements CommentDialog.Callback {
    private final @NotNull AbstractHostingReviewProvider provider;
    private final @NotNull Comment comment;
    private final @NotNull RepoKey key;
    private final @NotNull UiContext ui;

    ReplyCallback(@NotNull AbstractHostingReviewProvider provider, @NotNull CommentDialog dialog, @NotNull Comment comment,
                  @NotNull RepoKey key, @NotNull UiContext ui) {
        this.provider = provider;
        this.comment = comment;
        this.key = key;
        this.ui = ui;
    }

    @Override
    public void accept(@NotNull String text) {
        // The request covers the comment's root as a one-element set, while the reply operation is
        // built for the comment itself and the text.
        provider.context.getExecutor().run(new CommentDeleteRequest(key, Collections.singleton(comment.getRoot()),
                provider.getActionFactoryValue(), ui, provider.createActionFactory().createReplyOperation(comment, text)),
                new JobOptions("Reply to Comment"));
    }
}

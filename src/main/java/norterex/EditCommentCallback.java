/*
 * Applies an edited review comment's text once the comment dialog hands it over. accept runs a job
 * titled "Edit Comment" on the handler's job runner, and that job rewrites the comment's database
 * entry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Replaces the text of a review comment with the text of the comment dialog.
 */
final class EditCommentCallback implements CommentDialog.Callback {
    private final @NotNull PullRequestReviewHandler handler;
    private final @NotNull GitEnvironment environment;
    private final @NotNull ReviewComment comment;

    EditCommentCallback(@NotNull PullRequestReviewHandler handler, @NotNull CommentDialog dialog,
                        @NotNull GitEnvironment environment, @NotNull UiContext uiContext, @NotNull ReviewComment comment) {
        this.handler = handler;
        this.environment = environment;
        this.comment = comment;
    }

    @Override
    public void accept(@NotNull String text) {
        // The entry keeps its path reference and existing attributes, and only its text is
        // replaced; the second argument is passed as null.
        handler.repositoryAccess.getJobRunner().run(new ReviewCommentOperation(environment,
                database -> database.updateEntry(comment.getEntry(), null, comment.getPathRef(), text,
                        comment.getEntry().getContent().getAttributes())),
                new JobOptions("Edit Comment"));
    }
}

/*
 * Turns the text accepted in a comment dialog into a review update: accept() hands a
 * ReviewUpdateTask, with the stored commit, optional line and path, environment and UI context, to
 * the handler's job runner under the title "Add Comment".
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds the text of the comment dialog as a new review comment.
 */
final class AddCommentCallback implements CommentDialog.Callback {
    private final @NotNull PullRequestReviewHandler handler;
    private final @NotNull CommitId commitId;
    private final @Nullable Integer line;
    private final @Nullable RepoPath path;
    private final @NotNull GitEnvironment environment;
    private final @NotNull UiContext uiContext;

    AddCommentCallback(@NotNull PullRequestReviewHandler handler, @NotNull CommentDialog dialog, @NotNull CommitId commitId,
                       @Nullable Integer line, @Nullable RepoPath path, @NotNull GitEnvironment environment,
                       @NotNull UiContext uiContext) {
        this.handler = handler;
        this.commitId = commitId;
        this.line = line;
        this.path = path;
        this.environment = environment;
        this.uiContext = uiContext;
    }

    @Override
    public void accept(@NotNull String text) {
        // A null line or path is passed to the task unchanged, and the text is not checked for
        // being blank here.
        handler.repositoryAccess.getJobRunner().run(new ReviewUpdateTask(commitId, line, path, text, environment, uiContext), new JobOptions("Add Comment"));
    }
}

/*
 * Builds a menu action that, when run, opens a comment dialog on the handler's host shell and
 * gives it a callback carrying the commit, the optional file path and line, and the repository
 * root.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the dialog to add a review comment to a commit, or to a line of a file in it.
 */
final class AddReviewCommentAction extends LoggingInit {
    private final @NotNull PullRequestReviewHandler handler;
    private final @NotNull CommitId commitId;
    /**
     * Passed on unchanged to the callback; null means no file or line was chosen.
     */
    private final @Nullable RepoPath path;
    private final @Nullable Integer line;
    private final @NotNull RepoRoot root;

    AddReviewCommentAction(@NotNull PullRequestReviewHandler handler, @NotNull String title, @NotNull CommitId commitId,
                           @Nullable RepoPath path, @Nullable Integer line, @NotNull RepoRoot root) {
        super(title);
        this.handler = handler;
        this.commitId = commitId;
        this.path = path;
        this.line = line;
        this.root = root;
    }

    @Override
    protected void execute() {
        final CommentDialog dialog = CommentDialog.addComment(handler.context.getDialogs().getHost().getShell(),
                handler.repositoryAccess.getUiContext());
        // The callback gets the same dialog instance and the same UI context the dialog was made
        // with.
        dialog.open(new AddCommentCallback(handler, dialog, commitId, line, path, root, handler.repositoryAccess.getUiContext()));
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A hosting comment as shown at a line of a commit's file (a comment row of the diff preview), with the
 * account it was read with.
 */
class CommentView extends CommentItem {
    private final @NotNull CommentLocation location;

    CommentView(@NotNull GitHubCommentEntry entry, @NotNull String account, @NotNull CurrentUser taskExecutor) {
        this(entry, entry.getLocation(), account, taskExecutor);
    }

    CommentView(@NotNull Comment comment, @NotNull CommentLocation location, @NotNull String account, @NotNull CurrentUser taskExecutor) {
        super(comment, account, taskExecutor);
        this.location = location;
    }

    /** The commit's file the comment is on. */
    public @NotNull RepoPath getPath() {
        return location.getPath();
    }

    /** The line in the commit's file the comment is shown at. */
    public int getTargetLine() {
        return location.getLine();
    }
}

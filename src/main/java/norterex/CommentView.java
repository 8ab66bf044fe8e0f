package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A hosting comment as shown at a line of a commit's file, with the account it was read with.
 */
class CommentView {
    private final @NotNull CommentLocation location;
    private final @NotNull String account;
    private final @NotNull CurrentUser taskExecutor;

    CommentView(@NotNull GitHubCommentEntry entry, @NotNull String account, @NotNull CurrentUser taskExecutor) {
        this(entry.getLocation(), account, taskExecutor);
    }

    CommentView(@NotNull CommentLocation location, @NotNull String account, @NotNull CurrentUser taskExecutor) {
        this.location = location;
        this.account = account;
        this.taskExecutor = taskExecutor;
    }

    /** The line in the commit's file the comment is shown at. */
    public int getTargetLine() {
        return location.getLine();
    }
}

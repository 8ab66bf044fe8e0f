package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub comment as shown at a line of a commit's file, with the account it was read with.
 */
class CommentView {
    private final @NotNull GitHubCommentEntry entry;
    private final @NotNull String account;
    private final @NotNull TaskExecutor taskExecutor;

    CommentView(@NotNull GitHubCommentEntry entry, @NotNull String account, @NotNull TaskExecutor taskExecutor) {
        this.entry = entry;
        this.account = account;
        this.taskExecutor = taskExecutor;
    }

    /** The line in the commit's file the comment is shown at. */
    public int getTargetLine() {
        return entry.getLocation().getLine();
    }
}

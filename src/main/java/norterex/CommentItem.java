package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hosting comment as a row of the comment list and the preview, and in the commit's details, by
 * the account it was read with; a reply knows its parent.
 */
public class CommentItem implements RenderItem, ListEntry, CommitComment {
    private final @NotNull Comment comment;
    private final @NotNull String accountId;
    private final @NotNull CurrentUser user;
    private @Nullable CommentItem parent;

    public CommentItem(@NotNull Comment comment, @NotNull String accountId, @NotNull CurrentUser user) {
        this.comment = comment;
        this.accountId = accountId;
        this.user = user;
    }

    public @NotNull Comment getComment() {
        return comment;
    }

    public @NotNull String getAccountId() {
        return accountId;
    }

    public @Nullable CommentItem getParent() {
        return parent;
    }

    public void setParent(@Nullable CommentItem parent) {
        this.parent = parent;
    }

    /** Only the author may edit a comment. */
    public boolean isEditable() {
        return comment.getAuthor().equals(user.getLogin(accountId));
    }

    /** The text of the comment, below the header the details write. */
    @Override
    public void render(@NotNull MessageSink sink) {
        sink.append(comment.getText());
        sink.newLines(2);
    }
}

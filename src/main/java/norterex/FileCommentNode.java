package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A Bitbucket or GitLab comment as shown at a line of a commit's file, with the replies to it.
 */
class FileCommentNode extends CommentView {
    private final @NotNull Comment comment;
    private final @NotNull List<FileCommentNode> replies = new ArrayList<>();

    FileCommentNode(@NotNull BitbucketFileComment comment, @NotNull String account, @NotNull CurrentUser user) {
        super(comment, comment.getLocation(), account, user);
        this.comment = comment;
    }

    FileCommentNode(@NotNull CommitItem comment, @NotNull String account, @NotNull CurrentUser user) {
        super(comment, comment.getLocation(), account, user);
        this.comment = comment;
    }

    /** Adds a reply after the replies added before. */
    public void addReply(@NotNull FileCommentNode reply) {
        replies.add(reply);
        reply.setParent(this);
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A pull request thread of a hosting provider as a node of the branch tree; run writes the
 * thread's details.
 */
public abstract class ThreadTask implements ThreadNode {
    private final CommentNode comment;
    protected final CurrentUser user;
    protected final RemoteInfo kind;

    protected ThreadTask(@NotNull CommentNode comment, @NotNull CurrentUser user, @NotNull RemoteInfo kind) {
        this.comment = comment;
        this.user = user;
        this.kind = kind;
    }

    @NotNull
    @Override
    public CommentNode getComment() {
        return comment;
    }

    @NotNull
    public RemoteInfo getKind() {
        return kind;
    }

    public abstract void run(@NotNull MessageSink sink, @NotNull TaskMonitor monitor);
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NamedNodeTask extends ReviewTask {

    private final BitbucketCommentGroup group;
    private final String name;
    
    public NamedNodeTask(@NotNull BitbucketCommentGroup group, @Nullable String name, ServiceContext context) {
        super(context);
        this.group = group;
        this.name = name;
    }

    @Override
    protected void visit(
        @NotNull GitEnvironment env, @NotNull CommentVisitor visitor, @NotNull ClientEnvironment clientEnv, @NotNull ExecutionState state, @NotNull PromptPolicy promptPolicy, @NotNull RefreshTarget target, @NotNull ProgressDialog progress, @NotNull CommitFilter filter, @NotNull UiContext ui) {
        // The group's data must be BitbucketCommentData, otherwise this cast throws
        // ClassCastException.
        BitbucketCommentData group = (BitbucketCommentData) this.group.getData();
        // A null name skips only the text step; the thread is still handled.
        if (name != null) {
            visitor.handleText(this.name, null, group);
        }
        visitor.handleThread(group);
        // The refresh runs last, after the visitor has seen both text and thread.
        target.refresh(this.group.getScope());
    }
}

/*
 * Review task that, on visit, passes only its stored comment to the visitor's handleComment and
 * leaves the environment, progress, refresh target and filter arguments untouched.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ApplyNodeTask extends ReviewTask {

    final BitbucketComment node;
    final BitbucketServerActionFactory factory;
    
    ApplyNodeTask(BitbucketServerActionFactory factory, HostingPreferences context, BitbucketComment node) {
        super(context);
        this.factory = factory;
        this.node = node;
    }
    
    @Override protected void visit(
        @NotNull GitEnvironment env, @NotNull BitbucketCommentVisitor visitor, @NotNull ClientEnvironment clientEnv, @NotNull OperationContext state, @NotNull PromptPolicy promptPolicy, @NotNull ReviewTask.Refresh target, @NotNull ProgressDialog progress, @NotNull CommitFilter filter, @NotNull UiContext ui) throws GitException {
        visitor.handleComment(node);
    }
}

/*
 * A named "Resolve" action that asks the operation factory for a resolve operation on the comment
 * and runs it on the provider's executor, inside a CommentDeleteRequest over the comment's root
 * thread.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Marks the pull request thread resolved on the server.
 */
final class ResolveAction extends LoggingInit {
    private final @NotNull CommentNode comment;
    private final @NotNull RepoKey key;
    private final @NotNull ProviderContext context;
    private final @NotNull DefaultActionFactory actionFactory;
    private final @NotNull CommentOperationFactory operations;
    private final @NotNull HostingRepository root;

    ResolveAction(@NotNull CommentNode comment, @NotNull RepoKey key, @NotNull ProviderContext context,
                  @NotNull DefaultActionFactory actionFactory, @NotNull HostingPreferences preferences,
                  @NotNull CommentOperationFactory operations, @NotNull RemoteInfo kind) {
        super("Resolve");
        this.comment = comment;
        this.key = key;
        this.context = context;
        this.actionFactory = actionFactory;
        this.operations = operations;
        // The root is read once, here, so the request covers the thread the comment had when the
        // action was built.
        this.root = comment.getRoot();
    }

    @Override
    protected void execute() {
        // The singleton set limits the request to that one root thread.
        context.getExecutor().run(new CommentDeleteRequest(key, Collections.singleton(root), actionFactory,
                context.getUiContext(), operations.createResolveOperation(comment)), new JobOptions("Resolve"));
    }
}

/*
 * Wraps a CommentOperation in a GitOperation on the repository of the given key. When the job
 * executes, it loads the local repository's remote tracking settings and passes them, with the
 * job's environment, context, prompt, dialog and filter, to the operation against the target
 * repository on the server.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background job that posts a comment: runs the operation on the chosen repository on the
 * server, with the remotes of the local repository.
 */
public final class CommentRequest extends GitOperation {
    private final @NotNull HostingRepository target;
    private final @NotNull CommentOperation operation;

    public CommentRequest(@NotNull RepoKey key, @NotNull HostingRepository target, @NotNull CommentOperation operation,
                          @NotNull DefaultActionFactory actionFactory, @NotNull UiContext ui) {
        super(key.getRepository());
        this.target = target;
        this.operation = operation;
    }

    @Override
    protected @Nullable OperationResult execute(@NotNull Labelled label, @NotNull ClientEnvironment env,
                                                @NotNull OperationContext ctx, @NotNull PromptPolicy prompt,
                                                @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException {
        final RepoConfig repo = env.getLocalRepository();
        operation.run(env, target, ctx, repo, RemoteTracking.loadFrom(repo, new FsCheckedRepositoryValidator(ValidationMode.DEFAULT)),
                prompt, dialog, filter, label);
        // A failing operation ends the job by throwing GitException; on success the job returns
        // null as its result.
        return null;
    }
}

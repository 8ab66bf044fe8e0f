package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background job that runs an operation for each of the given repositories on the server.
 */
final class CommentDeleteRequest extends GitOperation {
    private final @NotNull List<HostingRepository> roots;
    private final @NotNull CommentOperation operation;

    CommentDeleteRequest(@NotNull RepoKey key, @NotNull Collection<?> roots, @NotNull DefaultActionFactory actionFactory,
                         @NotNull UiContext ui, @NotNull CommentOperation operation) {
        super(key.getRepository());
        this.roots = new ArrayList<>();
        for (Object root : roots) {
            this.roots.add((HostingRepository) root);
        }
        this.operation = operation;
    }

    @Override
    protected @Nullable OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env,
                                                @NotNull OperationContext ctx, @NotNull PromptPolicy prompt,
                                                @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
        final RepoConfig repo = env.getLocalRepository();
        final RemoteTracking remotes = RemoteTracking.loadFrom(repo, new FsCheckedRepositoryValidator(ValidationMode.DEFAULT));
        for (HostingRepository root : roots) {
            operation.run(env, root, ctx, repo, remotes, prompt, dialog, filter, target);
        }
        return null;
    }
}

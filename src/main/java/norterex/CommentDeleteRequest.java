/*
 * Runs one comment operation for each given hosting repository as a job on a local repository. The
 * constructor copies the roots. execute loads that repository's remote tracking once, runs the
 * operation for each root in order, then asks the view to refresh.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background job that runs an operation for each of the given repositories on the server; the
 * view of the provider's action factory then reads again what it shows.
 */
final class CommentDeleteRequest extends GitOperation {
    private final @NotNull List<HostingRepository> roots;
    private final @NotNull CommentOperation operation;
    private final @NotNull RepoKey key;
    private final @NotNull DefaultActionFactory actionFactory;

    CommentDeleteRequest(@NotNull RepoKey key, @NotNull Collection<?> roots, @NotNull DefaultActionFactory actionFactory,
                         @NotNull UiContext ui, @NotNull CommentOperation operation) {
        super(key.getRepository());
        this.roots = new ArrayList<>();
        for (Object root : roots) {
            // Each element must be a HostingRepository; any other element throws
            // ClassCastException when the job is built, not when it runs.
            this.roots.add((HostingRepository) root);
        }
        this.operation = operation;
        this.key = key;
        this.actionFactory = actionFactory;
    }

    @Override
    protected @Nullable OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env,
                                                @NotNull OperationContext ctx, @NotNull PromptPolicy prompt,
                                                @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
        final RepoConfig repo = env.getLocalRepository();
        // Loaded once and shared by every root's run.
        final RemoteTracking remotes = RemoteTracking.loadFrom(repo, new FsCheckedRepositoryValidator(ValidationMode.DEFAULT));
        for (HostingRepository root : roots) {
            operation.run(env, root, ctx, repo, remotes, prompt, dialog, filter, target);
        }
        // The refresh happens once, after all roots are done. A factory that is not an
        // ActionFactory gets no refresh.
        if (actionFactory instanceof ActionFactory view) {
            view.refresh(key);
        }
        // The job always reports no result.
        return null;
    }
}

package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stages one path of a repository as a whole ("git add -- PATH"): a submodule or a nested
 * repository, which git records as a link to its HEAD commit, or a single file.
 */
final class StageTask extends GitOperation {
    @NotNull
    private final RepoItem item;

    StageTask(@NotNull RepoItem item, @NotNull UiContext uiContext) {
        super(item.getRepo());
        this.item = item;
    }

    @Nullable
    @Override
    protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                      @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException {
        stage(item.getPath(), env, ctx, prompt, dialog);
        return null;
    }

    /** Stages the path in the repository of env and reports it staged. */
    static void stage(@NotNull RepoPath path, @NotNull ClientEnvironment env, @NotNull OperationContext progress,
                      @NotNull PromptPolicy listener, @Nullable ProgressDialog dialog) throws GitException {
        env.getIndexOps().add(List.of(path), false, progress.getProgressMonitor(), dialog);
        listener.notifyChanged(List.of(path), ChangeKind.STAGED, false);
    }
}

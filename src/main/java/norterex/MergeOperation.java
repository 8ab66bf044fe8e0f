package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Merges a branch or commit into HEAD with the repository's git operations ({@link RepoContext}):
 * only as a fast-forward, squashed into the index and working tree (committed later), or with a
 * merge commit. A conflict fails the job and leaves the repository merging.
 */
final class MergeOperation extends GitOperation {
    private final BranchName source;
    private final boolean fastForwardOnly;
    private final boolean squash;

    /** repoContext is the caller's; the job uses one on its own environment. */
    MergeOperation(@NotNull GitEnvironment env, @NotNull BranchName source, boolean fastForwardOnly, boolean squash, @Nullable Object repoContext) {
        super(env);
        this.source = source;
        this.fastForwardOnly = fastForwardOnly;
        this.squash = squash;
    }

    @Nullable
    @Override
    protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                      @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
        final RepoContext git = new RepoContext(env);
        dialog.setText("Merging " + source.getDisplayName());
        if (fastForwardOnly) {
            git.fastForward(source, ctx.getProgressMonitor());
        } else {
            // git takes --squash only with fast-forwards allowed; a merge commit is always made otherwise
            git.merge(source, true, squash, squash, null, ctx.getProgressMonitor());
        }
        prompt.notifyChanged(getRoot(), "merge", true);
        return null;
    }
}

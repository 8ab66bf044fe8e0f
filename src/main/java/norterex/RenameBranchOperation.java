/*
 * Renames a branch in the client environment's repository and then reports the change to the
 * prompt policy.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Job implementation for renaming a branch.
 */
final class RenameBranchOperation extends GitOperation {
    private final RefName branch;
    private final String newName;

    public RenameBranchOperation(GitEnvironment env, RefName branch, String newName) {
        super(env);
        this.branch = branch;
        this.newName = newName;
    }

    @Override
    @Nullable
    protected OperationResult execute(@NotNull Labelled labelled, @NotNull ClientEnvironment env,
                                      @NotNull OperationContext ctx, @NotNull PromptPolicy prompt,
                                      @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException {
        log.debug("Rename branch " + labelled + " (newName=" + newName + ";oldRef=" + branch + ")");
        // The old branch is passed by its short name; messages go to the context's monitor.
        env.getRepository().renameBranch(branch.getShortName(), newName, ctx.getProgressMonitor());
        // The change notice comes after the rename call, so it is not sent when renameBranch
        // throws.
        prompt.notifyChanged(env.getRepository(), "Rename Branch", true);

        // The operation produces no result object.
        return null;
    }
}

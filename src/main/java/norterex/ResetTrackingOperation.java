/*
 * Job operation that clears the upstream of a branch and then asks for a refresh of the labelled
 * item.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ResetTrackingOperation extends GitOperation {
    private final RefName branch;

    public ResetTrackingOperation(GitEnvironment env, RefName branch) {
        super(env);
        this.branch = branch;
    }

    @Override
    protected OperationResult execute(@NotNull Labelled labelled, @NotNull ClientEnvironment env,
                                      @NotNull OperationContext ctx, @NotNull PromptPolicy policy,
                                      @NotNull ProgressDialog dialog,
                                      @NotNull CommitFilter filter) throws GitException {
        log.debug("Reset tracking for " + labelled + " branch " + branch);
        // A null upstream clears the tracking setting of the branch.
        RemoteTracking.setUpstream(branch, null, ctx.getProgressMonitor(), env);
        // The refresh notice is sent only after setUpstream returns without throwing.
        policy.notifyChanged(labelled, ChangeKind.REFRESH, false);
        return null;
    }
}

/*
 * Runs one checkout through JGit on the session's repository, using the switches held in a
 * CheckoutTargets record. With a new branch name, execute creates that branch at the target and
 * checks it out; otherwise it checks out the target by its name. JGit API failures come out as a
 * GitException.
 */
package norterex;

import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks out a branch, or a commit (detached HEAD), in the working tree of a repository.
 */
public final class CheckoutOperation extends GitOperation {
    @NotNull
    private final CheckoutTargets targets;

    public CheckoutOperation(@NotNull GitEnvironment environment, @NotNull CheckoutTargets targets, @NotNull TagInfo settings,
                             @NotNull GitCommandFactory commandFactory, @NotNull UiContext ui) {
        super(environment);
        this.targets = targets;
    }

    @Override
    @Nullable
    protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                      @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog,
                                      @NotNull CommitFilter filter) throws GitException {
        final BranchName name = targets.target();
        ctx.getProgressMonitor().log("Check out " + name.getDisplayName());
        try {
            // Force is set before the branch is chosen, so it holds for both the plain checkout
            // and the new-branch checkout.
            final CheckoutCommand checkout = Git.wrap(env.getRepository().getRepository()).checkout()
                    .setForced(targets.force());
            if (targets.newBranch() != null) {
                // The target's name is the start point of the new branch; track asks for JGit's
                // TRACK upstream mode, otherwise no mode is passed.
                checkout.setCreateBranch(true).setName(targets.newBranch()).setStartPoint(name.getName())
                        .setUpstreamMode(targets.track() ? CreateBranchCommand.SetupUpstreamMode.TRACK : null);
            } else {
                checkout.setName(name.getName());
            }
            checkout.call();
        } catch (GitAPIException e) {
            // The message and cause are kept, so the caller sees the reason JGit gave.
            throw new GitException(e.getMessage(), e);
        }
        // No result object is returned; a failure shows only as the thrown exception.
        return null;
    }
}

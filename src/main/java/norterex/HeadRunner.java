package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Moves HEAD: runs a checkout ({@link CheckoutOperation}) in the background and tells the
 * callback when it ends. A request naming a local branch checks out that branch, any other
 * checks out the target's revision as a detached HEAD.
 */
public final class HeadRunner {
    private final JobRunner jobRunner;
    private final GitCommandFactory commandFactory;
    private final UiContext ui;

    public HeadRunner(@NotNull JobRunner jobRunner, @NotNull GitCommandFactory commandFactory, @NotNull UiContext ui) {
        this.jobRunner = jobRunner;
        this.commandFactory = commandFactory;
        this.ui = ui;
    }

    public void run(@NotNull Labelled request, @NotNull RevisionTarget target, @NotNull CheckoutJob job, @NotNull CheckoutCallback callback) {
        BranchName name = request.get() instanceof RefName ref && ref.isLocalBranch() ? ref : target.revision();
        CheckoutOperation operation = new CheckoutOperation(job.environment(), CheckoutTargets.of(name, target.newBranch(), false, false), new TagInfo() {
        }, commandFactory, ui);
        jobRunner.submit(operation, new JobOptions("Check Out " + name.getDisplayName())).whenComplete((result, error) -> callback.done(error));
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks out a commit.
 */
class CheckoutBranchAction extends ItemAction {

    /**
     * Executes a checkout to the revision specified by the given id.
     *
     * @param id       The commit id for the checkout.
     * @param labelled The element providing path and repository information.
     * @param context  The job context to use.
     * @param callback The callback.
     */
    public static void runCheckout(@NotNull CommitId id, @NotNull Labelled labelled,
                                   @NotNull JobContext context, @NotNull CheckoutCallback callback) {
        // The target is fixed to the given commit id. The same callback goes both to the job and
        // to the head runner.
        context.getHeadRunner().run(labelled, new RevisionTarget(new ResolvedRevision(id), null),
            new CheckoutJob(context.getEnvironment(), ProgressDialog.DEFAULT, CommitFilter.DEFAULT, callback), callback);
    }

    private final GitEnvironment environment;
    private final JobContext context;
    private final CheckoutCallback handler;

    public CheckoutBranchAction(@NotNull BranchSelectionItem item, @NotNull GitEnvironment environment,
                                @NotNull JobContext context, @NotNull CheckoutCallback handler) {
        super(item);
        this.environment = environment;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Gets a value indicating whether the given element can be checked out.
     *
     * @param item The element to test.
     * @return <tt>true</tt>, if the given element can be checked out.
     */
    @Override
    protected boolean isCheckoutable(@NotNull BranchSelectionItem item) {
        // The base class check runs first, so its rules always apply.
        if (!super.isCheckoutable(item)) {
            return false;
        }
        AnnotatedCommit entry = (AnnotatedCommit)item.getEntry();
        // A null entry and the commit that is already current are not offered for checkout.
        return entry != null && !entry.isCurrent();
    }


    @Override
    protected void checkoutSelected(@NotNull BranchSelectionItem branch) {
        // isCheckoutable already excludes a null entry. The assertion guards calls that bypass it.
        AnnotatedCommit branchInfo = (AnnotatedCommit)Assertions.checkNotNull((AnnotatedCommit)branch.getEntry());
        // This uses the action's own environment and context, not values taken from the item.
        runCheckout(branchInfo.getCommitId(), new CheckoutRequest(environment, branchInfo.getRef()), context,
                    handler);
    }
}

/*
 * Task whose execute checks out the commit of an annotated branch entry. It builds a checkout
 * request from the labelled item's environment and the entry's ref, and runs it with the
 * annotation context's job context and a callback bound to that context and its UI context.
 */
package norterex;

class CheckoutBranchTask extends LoggingInit {

    final AnnotatedCommit branchInfo;
    final Labelled branch;
    final AnnotationContext context;

    CheckoutBranchTask(AnnotationContext context, String text, AnnotatedCommit branchInfo,
                       Labelled branch) {
        super(text);
        this.context = context;
        this.branchInfo = branchInfo;
        this.branch = branch;
    }

    @Override
    protected void execute() {
        CheckoutBranchAction.runCheckout(branchInfo.getCommitId(),
                                         new CheckoutRequest(branch.getEnvironment(), branchInfo.getRef()),
                                         context.jobContext,
                                         new CheckoutCallback(context, context.getUiContext()));
    }
}

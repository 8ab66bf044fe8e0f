/*
 * Callback attached to a comment dialog: when executed, it reads the selected repository and text
 * from the dialog, wraps them with the commit in a CommentRequest, and runs that request as an
 * "Add Comment" job on the provider's executor.
 */
package norterex;

class AddCommentTask extends Callback {
  final CommentDialog task;
  final BitbucketCommentModel model;
  final CommitId commit;
  final UiContext progress;
  final BitbucketProvider provider;

  AddCommentTask(BitbucketProvider provider, CommentDialog task, BitbucketCommentModel model, CommitId commit, UiContext progress) {
    this.provider = provider;
    this.task = task;
    this.model = model;
    this.commit = commit;
    this.progress = progress;
  }
  @Override protected void execute() {
    // The cast requires the dialog's selected repository to be a BitbucketRepository; any other
    // type throws ClassCastException.
    BitbucketRepository repo =
        (BitbucketRepository) task.getSelectedRepository();
    String commentValue = task.getText();
    CommentRequest addCommentTask =
        new CommentRequest(model.getRepoKey(), repo,
            new BitbucketCommentRequest(commit, null, commentValue, provider, provider.remote),
            provider.getActionFactoryValue(), progress);
    provider.context2.getExecutor().run(addCommentTask, new JobOptions("Add Comment"));
  }
}

/*
 * A menu action that, when executed, asks the provider to start the add-comment flow for one
 * commit in the model's repository.
 */
package norterex;

class AddCommentAction extends LoggingInit {
  final BitbucketCommentModel model;
  final CommitId commit;
  final BitbucketProvider provider;

  AddCommentAction(BitbucketProvider provider, String title,
                   BitbucketCommentModel model, CommitId commit) {
    super(title);
    this.provider = provider;
    this.model = model;
    this.commit = commit;
  }

  @Override protected void execute() {
    provider
        .startAddComment(model.getRepoKey().getRepository(), commit);
  }
}

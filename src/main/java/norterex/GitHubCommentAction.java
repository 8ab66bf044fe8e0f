/*
 * A menu action that, when performed, starts the add-comment flow for its commit in the repository
 * named by the collection's key.
 */
package norterex;

class GitHubCommentAction extends LoggingInit
{
	final GitHubCommentCollection collection;
	final CommitId commitId;
	final GitHubRepository repository;

	GitHubCommentAction(GitHubRepository repository, String name, GitHubCommentCollection collection, CommitId commitId)
	{
		this.repository = repository; this.collection = collection; this.commitId = commitId;
		super(name);
	}

	@Override
	protected void perform()
	{
		repository.startAddComment(collection.getRepoKey().getRepository(), commitId);
	}
}

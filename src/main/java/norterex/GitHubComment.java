package norterex;

/**
 * View for a comment with no matching diff line; its target line is always 0.
 */
class GitHubComment extends CommentView
{
	final GitHubCommentCollection collection;

	GitHubComment(GitHubCommentCollection collection, GitHubCommentEntry entry, String account, CurrentUser taskExecutor)
	{
		this.collection = collection;
		super(entry, account, taskExecutor);
	}

	@Override
	public int getTargetLine()
	{
		return 0;
	}
}

/*
 * A comment view placed on a diff line: the visitor supplies the target line at creation, and
 * getTargetLine returns it.
 */
package norterex;

class IndexedGitHubComment extends CommentView
{
	final int line;
	final GitHubCommentVisitor visitor;

	IndexedGitHubComment(GitHubCommentVisitor visitor, GitHubCommentEntry entry, String account, CurrentUser taskExecutor, int line)
	{
		this.visitor = visitor; this.line = line;
		super(entry, account, taskExecutor);
	}

	@Override
	public int getTargetLine()
	{
		return line;
	}
}

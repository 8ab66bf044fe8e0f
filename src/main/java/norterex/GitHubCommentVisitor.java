/*
 * Receives diff callbacks for one commit and places parked comments onto the diff. Each entry
 * filed under a reported sourceLine is added to the CommentMultiMap as an IndexedGitHubComment
 * carrying targetLine; hunk callbacks are ignored.
 */
package norterex;

import java.util.HashSet;
import java.util.Map;

class GitHubCommentVisitor implements CommentVisitor
{
	final CommentIndex index;
	final CommitId commitId;
	final CommentMultiMap comments;
	final Map repositoryToAccount;
	final CurrentUser taskExecutor;
	final GitHubCommentCollection collection;

	GitHubCommentVisitor(GitHubCommentCollection collection, CommentIndex index, CommitId commitId, CommentMultiMap comments, Map repositoryToAccount, CurrentUser taskExecutor)
	{
		this.collection = collection; this.index = index; this.commitId = commitId; this.comments = comments; this.repositoryToAccount = repositoryToAccount; this.taskExecutor = taskExecutor;
	}

	@Override
	public void onHunk(final RepoPath file, final int newStartLine, final int newLineCount, final int oldStartLine, final int oldLineCount)
	{
	}

	@Override
	public void onLine(final RepoPath file, final int sourceLine, final int targetLine, final int targetLineLength, final String targetLineContent)
	{
		// takeComments removes the entries, so a source line reported twice yields its comments
		// once. Entries whose line is never reported stay in the index for the caller's line-0
		// fallback.
		for (final GitHubCommentEntry entry : new HashSet<GitHubCommentEntry>(index.takeComments(commitId, file, sourceLine))) {
			comments.add(commitId, file, new IndexedGitHubComment(this, entry,
					(String) Assertions.notNull(repositoryToAccount.get(entry.getRepoRef())), taskExecutor, targetLine));
		}
	}
}

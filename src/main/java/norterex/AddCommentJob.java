/*
 * Posts a comment typed into a CommentDialog to GitHub. If the target commit has a pull request
 * entry, the comment goes on that pull request; otherwise it goes on the commit itself. run reads
 * the dialog and hands a CommentRequest to the accounts' executor, and the lambda then connects a
 * pull request session and chooses the target.
 */
package norterex;

class AddCommentJob extends Callback
{
	final CommentDialog	job;
	final GitHubCommentCollection	comment;
	final CommitId	commitId;
	final UiContext	progress;
	final GitHubRepository	 repository;

	AddCommentJob(GitHubRepository repository, CommentDialog job, GitHubCommentCollection comment, CommitId commitId, UiContext progress)
	{
		this.repository = repository; this.job = job; this.comment = comment; this.commitId = commitId; this.progress = progress;
		super();
	}

	@Override
	protected void run()
	{
		// Both values are read once here and captured by the lambda, so later edits in the dialog
		// do not change what is sent.
		final GitHubRepoRef selectedRepoRef = (GitHubRepoRef)job.getSelectedRepository();
		final String text = job.getText();
		repository.accounts.getExecutor().run(new CommentRequest(comment.getRepoKey(), selectedRepoRef,
				(config, repoRef, session, monitor, listener, review, dialogs, notifications, uiContext) -> {
					final GitHubRepoRef gitHubRepoRef = (GitHubRepoRef)repoRef;
					final PullRequestSession pullRequestSession = (PullRequestSession)
							GitHubRepoFactory.connect(true, repository.context, config, gitHubRepoRef, uiContext).getSession();
					// The pull request map is keyed by commit id. A miss sends the text to the
					// commit-comment branch below.
					PullRequestEntry pullRequestEntry = (PullRequestEntry) comment.getPullRequests().get(commitId);
					if (pullRequestEntry != null) {
						RefName ref = pullRequestEntry.getRef();
						Long number = PullRequestEntry.parseNumber(ref);
						// An unparsable ref or an unknown number fails the request with a
						// GitException instead of falling back to a commit comment.
						if (number == null) {
							throw new GitException("Could not parse pull request number from ref '" + ref.getName() + "'.");
						}
						PullRequestInfo pullRequest = pullRequestSession.findPullRequest(number);
						if (pullRequest == null) {
							throw new GitException("Could not find pull request with ID " + number + ".");
						}
						pullRequestSession.addComment(pullRequest, text);
					}
					else {
						pullRequestSession.addCommitComment(commitId, null, null, null, text);
					}
				}, repository.getActionFactoryValue(), progress), new JobOptions("Add Comment"));
	}
}

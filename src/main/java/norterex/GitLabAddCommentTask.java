package norterex;

/**
 * Runs as the CommentTask callback and turns the chosen target and text into a queued comment
 * request.
 */
class GitLabAddCommentTask extends Callback {

	final GitLabVcsSupport owner;
	final CommentTask task;
	final GitLabRepositoryState state;
	final CommitId commitId;
	final UiContext progress;

	GitLabAddCommentTask(GitLabVcsSupport owner, CommentTask task, GitLabRepositoryState state, CommitId commitId,
			UiContext progress) {
		this.owner = owner;
		this.task = task;
		this.state = state;
		this.commitId = commitId;
		this.progress = progress;
	}

	@Override
	protected void run() {
		// The task target must be a RepositoryRef; the task title carries the comment text.
		RepositoryRef repositoryRef = (RepositoryRef) task.getTarget();
		String commentText = task.getTitle();

		// The request is queued on the executor, not sent here.
		owner.executor.getQueue().enqueue(new CommentRequest(
			state.getScope(),
				repositoryRef,
			new CommentTarget(owner, owner.settings, commitId, null, commentText),
			owner.getActionFactoryValue(),
			progress
		), new TaskLabel("Add Comment"));
	}

}

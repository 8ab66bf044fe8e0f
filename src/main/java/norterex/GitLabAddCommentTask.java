/*
 * Dialog callback that reads the chosen repository and the text from the comment dialog, then
 * submits a CommentRequest for the stored commit to the owner's executor as a job titled "Add
 * Comment".
 */
package norterex;

class GitLabAddCommentTask extends Callback {

	final GitLabVcsSupport owner;
	final CommentDialog task;
	final GitLabRepositoryState state;
	final CommitId commitId;
	final UiContext progress;

	GitLabAddCommentTask(GitLabVcsSupport owner, CommentDialog task, GitLabRepositoryState state, CommitId commitId,
			UiContext progress) {
		this.owner = owner;
		this.task = task;
		this.state = state;
		this.commitId = commitId;
		this.progress = progress;
	}

	@Override
	protected void run() {
		// The selection must be a RepositoryRef; any other type makes this cast throw
		// ClassCastException.
		RepositoryRef repositoryRef = (RepositoryRef) task.getSelectedRepository();
		String commentText = task.getText();

		owner.executor.getExecutor().run(new CommentRequest(
			state.getRepoKey(),
				repositoryRef,
			new CommentTarget(owner, owner.settings, commitId, null, commentText),
			owner.getActionFactoryValue(),
			progress
		), new JobOptions("Add Comment"));
	}

}

/*
 * A menu action that carries its label text; performing it asks the owner to start adding a
 * comment to the stored commit in the state's repository.
 */
package norterex;

class GitLabAddCommentAction extends LoggingInit {

	final GitLabVcsSupport owner;
	final GitLabRepositoryState state;
	final CommitId commitId;

	GitLabAddCommentAction(GitLabVcsSupport owner, String text, GitLabRepositoryState state, CommitId commitId) {
		super(text);
		this.owner = owner;
		this.state = state;
		this.commitId = commitId;
	}

	@Override
	protected void perform() {
		owner.startAddComment(state.getRepoKey().getRepository(), commitId);
	}

}

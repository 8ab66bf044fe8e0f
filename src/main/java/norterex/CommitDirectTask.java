/*
 * Callback that wraps a changeset and its commit data in a DirectCommitJob and dispatches it under
 * the label "Commit" through the presenter's dispatcher; unlike CommitDialogTask, it reads nothing
 * from a dialog.
 */
package norterex;

class CommitDirectTask extends Callback
{
	final Changeset changeset;
	final CommitData commitData;
	final CommitPresenter presenter;

	CommitDirectTask( CommitPresenter presenter, Changeset changeset, CommitData commitData )
	{
		this.presenter = presenter;
		this.changeset = changeset;
		this.commitData = commitData;
	}

	@Override
	protected void execute()
	{
		DirectCommitJob job = new DirectCommitJob( changeset, commitData );
		presenter.services.dispatcher().dispatch( job, new JobOptions( "Commit" ) );
	}
}

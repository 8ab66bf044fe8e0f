/*
 * Callback for the commit dialog: reads the commit request and the amend and push choices from the
 * dialog, then dispatches a CommitJob labelled "Commit" through the presenter's dispatcher,
 * reached via the owning action.
 */
package norterex;

class CommitDialogTask extends Callback
{
	final CommitChangesDialog dialog;
	final CommitData commitData;
	final CommitDialogAction action;

	CommitDialogTask( CommitDialogAction action, CommitChangesDialog dialog, CommitData commitData )
	{
		this.action = action;
		this.dialog = dialog;
		this.commitData = commitData;
	}

	@Override
	protected void execute()
	{
		CommitRequest commitRequest = dialog.request();
		boolean amend = dialog.isAmend();
		boolean push = dialog.isPush();
		CommitJob job = new CommitJob( commitRequest.changes(), commitData, amend, push );
		action.presenter.services.dispatcher().dispatch( job, new JobOptions( "Commit" ) );
	}
}

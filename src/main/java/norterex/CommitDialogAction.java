/*
 * Opens the commit dialog for a changeset and a file selection. createAction works out, before the
 * dialog exists, why committing might be unavailable. It then returns a runner that gathers commit
 * data, fields and options from the presenter, builds CommitChangesDialog and attaches a
 * CommitDialogTask as its callback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitDialogAction extends ActionBase
{
	final CommitPresenter presenter;
	final Changeset changeset;
	final FileSelection file;
	final boolean staged;

	CommitDialogAction( CommitPresenter presenter, Changeset changeset, FileSelection file, boolean staged )
	{
		this.presenter = presenter;
		this.changeset = changeset;
		this.file = file;
		this.staged = staged;
	}

	@Override
	protected ActionRunner createAction( @NotNull ProgressDialog progressDialog, @NotNull CommitFilter filter )
	{
		ChangesetParent changesetParent = changeset.parent();

		final String disableCommitCause;
		// The checks run in order and the first match wins; null leaves committing enabled.
		// Example: a merge changeset at a branch tip that is not in merging state gets the
		// merge-changeset reason.
		if ( !changeset.branchTipIds().contains(changeset.commitId()) )
			disableCommitCause = "not applicable for changesets with children";
		else if ( changeset.state() == ChangesetState.MERGING )
			disableCommitCause = "not applicable while in merging state";
		else if ( changesetParent == null )
			disableCommitCause = "not applicable for initial commit";
		else if ( changesetParent.merge() != null )
			disableCommitCause = "not applicable for merge changesets";
		else
			disableCommitCause = null;

		final ChangesetParent finalChangesetParent = changesetParent;
		final Changeset changeset1 = changeset;
		final FileSelection file1 = file;
		final boolean staged1 = staged;
		return context ->
		{
			CommitData commitData = presenter.commitData( changeset1 );
			CommitFieldSet fieldSet = presenter.factory.create( changeset1 );

			CommitOptions commitOptions = presenter.factory.options();

			// Without a parent, both the parent id and the changeset are passed as null.
			final CommitChangesDialog commitDialog = new CommitChangesDialog( file1, staged1, false,
				finalChangesetParent != null ? finalChangesetParent.id() : null, disableCommitCause, presenter.messages, finalChangesetParent != null ? changeset1 : null,
				presenter.branches, presenter.tags, fieldSet, commitOptions, commitData, presenter.focus, presenter.services.settings() );
			commitDialog.setCallback( new CommitDialogTask( CommitDialogAction.this, commitDialog, commitData ) );
		};
	}
}

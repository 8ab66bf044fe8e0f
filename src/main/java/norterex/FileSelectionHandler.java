/*
 * Selection handler that passes each handled file selection, together with the changeset fixed at
 * construction, to presenter.commitFiles, always with the third argument set to true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FileSelectionHandler extends BaseSelectionHandler
{
	final Changeset changeset;
	final CommitPresenter presenter;

	FileSelectionHandler( CommitPresenter presenter, ActionContext actionContext, Labelled sessionContext, Changeset changeset )
	{
		super( actionContext, sessionContext );
		this.presenter = presenter;
		this.changeset = changeset;
	}

	@Override
	protected void handle( @NotNull FileSelection fileSelection )
	{
		presenter.commitFiles( fileSelection, changeset, true );
	}
}

/*
 * Drives the inherited compose-mail command: its text is the value it was built with, and the
 * current id is read from the panel when asked.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class CommitLoader extends ComposeMailCommand
{

	final String id;
	final CommitInfoPanel area;

	CommitLoader(CommitInfoPanel area, Options repository, String id)
	{
		super(repository);
		this.area = area;
		this.id = id;
	}

	@Override
	protected String getText()
	{
		return id;
	}

	@Override
	@Nullable
	protected String getCurrentId()
	{
		return area.currentId;
	}
}

package norterex;

class SelectCommitAction extends LoggingInit
{

	final String id;
	final CommitInfoPanel area;

	SelectCommitAction(CommitInfoPanel area, String text, String id)
	{
		super(text);
		this.area = area;
		this.id = id;
	}

	/**
	 * Passes the commit id to the subclass's handleLink.
	 */
	@Override
	protected void run()
	{
		area.handleLink(id);
	}
}

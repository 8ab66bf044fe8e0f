/*
 * Link menu action whose run hands its address to the panel's loadCommit, the same path a clicked
 * mail link takes.
 */
package norterex;

class SendMailAction extends LoggingInit
{

	final String address;
	final CommitInfoPanel area;

	SendMailAction(CommitInfoPanel area, String text, String address)
	{
		super(text);
		this.area = area;
		this.address = address;
	}

	@Override
	protected void run()
	{
		area.loadCommit(address);
	}
}

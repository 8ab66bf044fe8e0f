/*
 * Menu action that copies a fixed string to the clipboard through Dpi.copyToClipboard on the panel
 * content composite's display, so that composite must already exist.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

public class CopyValueAction extends LoggingInit
{
	private final String value;

	final CommitInfoPanel area;

	public CopyValueAction(CommitInfoPanel area, String text, String value)
	{
		super();
		this.area = area;
		setText(text);
		this.value = value;
	}

	@Override
	protected void run()
	{
		final Display display = area.contentComposite.getDisplay();
		Dpi.copyToClipboard(value, display);
	}
}

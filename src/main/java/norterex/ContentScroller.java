/*
 * Scrolled composite reporting a preferred size of 200 by 100, each side replaced by any given
 * hint, so parents never size it by content; hints (500, DEFAULT) give 500 by 100.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class ContentScroller extends ScrolledComposite
{

	final CommitInfoPanel area;

	ContentScroller(CommitInfoPanel area, Composite parent, int style)
	{
		super(parent, style);
		this.area = area;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		int x = 200;
		int y = 100;
		if (wHint != SWT.DEFAULT)
		{
			x = wHint;
		}
		if (hHint != SWT.DEFAULT)
		{
			y = hHint;
		}
		return new Point(x, y);
	}
}

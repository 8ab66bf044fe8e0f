/*
 * Lays out a commit info panel's content composite with a fixed-size header control at top left,
 * the message text to its right and the body text below both, all inside a margin and separated by
 * padding. computeSize either reports a suggested size or measures the wrapped texts at a given
 * width. layout places the three controls in the client area using the same arithmetic.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class CommitInfoLayout extends Layout
{

	/**
	 * Measured once in the constructor, so the header slot keeps this size even if the header
	 * control's preferred size changes later.
	 */
	private final Point headerSize;
	private final int margin;
	private final int padding;
	private final int minBodySize;

	final Control headerControl;
	final CommitInfoPanel area;

	CommitInfoLayout(CommitInfoPanel area, Control headerControl)
	{
		this.area = area;
		this.headerControl = headerControl;
		headerSize = Layouts.getPreferredSize(this.headerControl);
		margin = 5;
		padding = 10;
		// Scales with the display; a scale factor of 2 gives a minimum body width of 200.
		minBodySize = 100 * Dpi.getScaleFactor(area.contentComposite);
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
	{
		// With no width hint, or with a height hint, the size comes from fixed parts only. For
		// example, a 48 by 48 header gives 48+100+10+10 = 168 wide and 48+10+10 = 78 high.
		if (wHint == SWT.DEFAULT || hHint != SWT.DEFAULT)
		{
			// used for example by composite to get the "preferred size" of this composite -> we deliver something with suggested size

			return new Point(
					headerSize.x
							+ minBodySize
							+ padding
							+ 2 * margin,
					headerSize.y
							+ padding
							+ 2 * margin);
		}
		else
		{
			// The message wraps beside the header. For example, wHint 500 and header 48 give
			// 500-48-10-10 = 432, never below minBodySize.
			final Point messageSize = area.messageText.computeSize(Math.max(wHint - headerSize.x - padding - 2 * margin, minBodySize), hHint);
			// The body spans the full width minus both margins, because it sits below the header
			// rather than beside it.
			final Point bodySize = area.bodyText.computeSize(wHint - 2 * margin, hHint);
			return new Point(Math.max(headerSize.x + padding + messageSize.x, bodySize.x) + 2 * margin,
							 Math.max(headerSize.y, messageSize.y) + bodySize.y + padding + 2 * margin);
		}
	}

	@Override
	protected void layout(Composite composite, boolean flushCache)
	{
		final Rectangle clientArea = composite.getClientArea();

		// A zero-sized client area returns early, leaving every child's bounds as they were.
		if (clientArea.width == 0 || clientArea.height == 0)
		{
			return;
		}

		final int messageLeft = Math.max(clientArea.width - headerSize.x - padding - 2 * margin, minBodySize);

		final Point messageSize = area.messageText.computeSize(messageLeft, SWT.DEFAULT);
		// The message row is as tall as the taller of header and message, so the body always
		// starts below both.
		final int messageHeight = Math.max(headerSize.y, messageSize.y);
		final int bodyWidth = Math.max(clientArea.width - 2 * margin, minBodySize);
		final Point bodySize = area.bodyText.computeSize(bodyWidth, SWT.DEFAULT);

		Layouts.setBounds(clientArea.x + margin, clientArea.y + margin, headerSize.x, headerSize.y, headerControl);

		Layouts.setBounds(clientArea.x + headerSize.x + margin + padding, clientArea.y + margin, Math.max(messageLeft, messageSize.x), messageSize.y, area.messageText);
		// The body fills the height left over, but never less than its measured height, so long
		// text extends past the area and is left to the scroller.
		Layouts.setBounds(clientArea.x + margin, clientArea.y + margin + messageHeight + padding, Math.max(bodyWidth, bodySize.x), Math.max(clientArea.height - messageHeight - padding - 2 * margin, bodySize.y), area.bodyText);
	}
}

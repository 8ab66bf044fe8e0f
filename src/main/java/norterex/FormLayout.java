/*
 * Places three header controls: computeSize reports the room they need, and layout places them in
 * the client area. Both measure the filter and toolbar at their preferred sizes and count the
 * status line only while it is visible.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;

/**
 * Layout of a pane's header: the filter control fills the first row left of the toolbar, which
 * keeps its preferred width; the filter status line, while visible, takes a second row across the
 * full width.
 */
final class FormLayout extends Layout
{
    private static final int SPACING = 4;

    @NotNull
    private final Control statusLine;
    @NotNull
    private final Control filter;
    @NotNull
    private final ContentPanel toolbar;

    FormLayout(@NotNull Control statusLine, @NotNull Control filter, @NotNull ContentPanel toolbar)
    {
        this.statusLine = statusLine;
        this.filter = filter;
        this.toolbar = toolbar;
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
    {
        final Point filterSize = filter.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
        final Point toolbarSize = toolbar.getComponent().computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
        // Example: a 200x24 filter and an 80x28 toolbar need 284x28; a visible 300x18 status line
        // makes that 300x46.
        int width = filterSize.x + SPACING + toolbarSize.x;
        int height = Math.max(filterSize.y, toolbarSize.y);
        if (statusLine.getVisible())
        {
            final Point statusSize = statusLine.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
            width = Math.max(width, statusSize.x);
            height += statusSize.y;
        }
        // A given hint replaces the computed value on its axis.
        return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache)
    {
        final Rectangle area = composite.getClientArea();
        final Control toolbarControl = toolbar.getComponent();
        final Point filterSize = filter.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
        final Point toolbarSize = toolbarControl.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
        final int rowHeight = Math.max(filterSize.y, toolbarSize.y);
        // The toolbar is capped at the area width and the filter gets the rest minus the gap,
        // never below zero; a 300 wide area with an 80 wide toolbar leaves 216 for the filter.
        final int toolbarWidth = Math.min(toolbarSize.x, area.width);
        final int filterWidth = Math.max(0, area.width - toolbarWidth - SPACING);

        // Each control is centred vertically in the row, so a 24 high filter in a 28 high row
        // starts 2 pixels down.
        filter.setBounds(area.x, area.y + (rowHeight - filterSize.y) / 2, filterWidth, filterSize.y);
        toolbarControl.setBounds(area.x + area.width - toolbarWidth, area.y + (rowHeight - toolbarSize.y) / 2, toolbarWidth, toolbarSize.y);

        if (statusLine.getVisible())
        {
            // Measured at the area width, so a wrapping line reports the height it needs there;
            // while hidden, its bounds are left unchanged.
            final Point statusSize = statusLine.computeSize(area.width, SWT.DEFAULT, flushCache);
            statusLine.setBounds(area.x, area.y + rowHeight, area.width, statusSize.y);
        }
    }
}

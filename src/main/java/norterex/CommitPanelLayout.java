/*
 * Lays out the message panel: the text control fills the top, and a bottom row holds the expand
 * button on the left and the commit button on the right. Sizes are measured once and cached, then
 * measured again only when a layout call passes changed; margins come from preferences multiplied
 * by the DPI scale factor.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class CommitPanelLayout extends Layout {
    private int horizontalMargin;
    private int verticalMargin;
    private Point buttonSize;
    private Point textSize;
    private Point commitSize;
    final Control textControl;
    final Composite parent;
    final CommitMessagePanel panel;
    CommitPanelLayout(CommitMessagePanel panel, Control textControl, Composite composite) {
        super();
        this.panel = panel;
        this.textControl = textControl;
        this.parent = composite;
    }
    @Override
    protected Point computeSize(Composite pane, int wHint, int hHint, boolean changed) {
        measure(changed);

        // Width is the larger of the text control's width and a third of the expand button's width
        // plus a margin plus the commit button; height stacks the text control over the taller
        // button. With margins 5, buttonSize 200x100, textSize 300x20 and commitSize 80x25 this
        // gives 10+max(200,185)=210 by 10+100+25=135.
        return new Point(2 * horizontalMargin + Math.max(buttonSize.x, textSize.x / 3 + horizontalMargin + commitSize.x),
                2 * verticalMargin + buttonSize.y + Math.max(textSize.y, commitSize.y));
    }
    @Override
    protected void layout(Composite pane, boolean changed) {
        measure(changed);
        final Rectangle bounds = pane.getClientArea();
        // The bottom row is as tall as the taller button; the text gets the remaining height minus
        // both vertical margins.
        final int commitReserve = Math.max(textSize.y, commitSize.y);
        final int textHeight = bounds.height - 2 * verticalMargin - commitReserve;
        Layouts.place(textControl, bounds.width, textHeight, bounds.x, bounds.y, bounds.width, textHeight, true, true, true, true);
        Layouts.place(panel.commitButton,
            commitSize.x,
            commitSize.y,
            bounds.x + bounds.width - horizontalMargin - commitSize.x,
            bounds.y + bounds.height - verticalMargin - commitReserve,
            commitSize.x,
            commitReserve,
            false,
            false,
            false,
            false);
        // The expand button spans from the left margin to one margin before the commit button, and
        // its preferred width is never below a third of its measured width.
        final int panelWidth = bounds.width - 3 * horizontalMargin - commitSize.x;
        Layouts.place(panel.expandPanel.getButton(),
            Math.max(textSize.x / 3, panelWidth),
            textSize.y,
            bounds.x + horizontalMargin,
            bounds.y + bounds.height - verticalMargin - commitReserve,
            panelWidth,
            commitReserve,
            true,
            false,
            false,
            false);
    }
    private void measure(boolean changed) {
        buttonSize = measureControl(buttonSize, textControl, changed);
        textSize = measureControl(textSize, panel.expandPanel.getButton(), changed);
        commitSize = measureControl(commitSize, panel.commitButton, changed);
        final int scale = Dpi.scaleFactor(parent);
        // The commit button is at least 80 pixels wide, multiplied by the scale factor.
        commitSize.x = Math.max(commitSize.x, 80 * scale);
        horizontalMargin = Preferences.getInstance().getHorizontalMargin() * scale;
        verticalMargin = Preferences.getInstance().getVerticalMargin() * scale;
    }
    /**
     * Returns the cached size unless none exists yet or changed is true.
     */
    private Point measureControl(Point size, Control control, boolean changed) {
        if (size == null || changed) {
            size = Layouts.measure(control, changed);
        }
        return size;
    }
}

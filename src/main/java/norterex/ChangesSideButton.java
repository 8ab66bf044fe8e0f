/*
 * Draws a narrow vertical button whose label is rotated a quarter turn and followed by a small
 * triangle, and runs a LoggingInit action when it is clicked. The constructor creates a
 * double-buffered composite, sizes it from the measured label and registers one listener for
 * painting, resizing and mouse events. A click needs the primary button to go down and come up
 * close together inside the control, and the press point kept between the two events is the only
 * state they share. The tooltip is copied from the action whenever its tooltip or keystroke
 * changes.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

final class ChangesSideButton {

    private final Control button;
    private final String label;
    private final Color background;
    /**
     * Where the primary button went down, or null after a press with another button or a release
     * that did not count as a click; isClickOnButton fails while it is null.
     */
    private Point pressPoint;

    public ChangesSideButton (String label, boolean alignRight, LoggingInit aAnAction,
			ThemeColor style, Composite parent) {
        this.label = label;

        this.button = new Composite(parent, SWT.DOUBLE_BUFFERED);
        com.miratra.common.gui.theme.ThemeStyler.applyStyle("changesSideButton", button);
        // The size is measured only once, here, from the label and the control's font at
        // construction.
        Layouts.setPreferredSize(this.button,
                computeButtonSize());

        Listener listener = event -> {
            switch (event.type) {
                case SWT.Paint: {
                    drawLabel(alignRight, label, event.gc);

                    break;
                }

                case SWT.Resize: {
                    this.button.redraw();

                    break;
                }

                case SWT.MouseDown: {
                    // A press with any other button stores null, so the release that follows
                    // cannot run the action.
                    this.pressPoint = pointFromEvent(event);

                    break;
                }

                case SWT.MouseUp: {
                    if (isClickOnButton(event)) {
                        aAnAction.perform();
                    } else {
                        this.pressPoint = null;
                    }

                    break;
                }
            }
        };

        this.button.addListener(SWT.MouseDown, listener);
        this.button.addListener(SWT.MouseUp, listener);
        this.button.addListener(SWT.Paint, listener);
        this.button.addListener(SWT.Resize, listener);

        this.background = style.getColor(this.button);
		// The tooltip is copied only when the action reports one of these two keys, and every
		// other property key is ignored.
		aAnAction.addPropertyListener((ActionPropertyListener)key -> {
			if (key.equals("ToolTip") || key.equals("Keystroke")) {
				this.button.setToolTipText(aAnAction.getToolTipText());
			}
		});
    }

    public Control getButton () {
        return this.button;
    }

    @Nullable
    private Point pointFromEvent (Event aEvent) {
        if (aEvent.button != 1) {
            return null;
        }
        return new Point(aEvent.x, aEvent.y);
    }

    private boolean isClickOnButton (Event aEvent) {
        if (this.pressPoint == null) {
            return false;
        }

        if (aEvent.button != 1) {
            return false;
        }

        // A release more than 9 units from the press point, as measured by Geometry.distance, is
        // not a click.
        if (Geometry.distance(this.pressPoint.x, this.pressPoint.y, aEvent.x, aEvent.y) > 9) {
            return false;
        }

        Point size = this.button.getSize();
        // The release must also fall within 0 to the current width and height, as tested by
        // Ranges.contains.
        return Ranges.contains(0L, aEvent.x, size.x) && Ranges.contains(0L, aEvent.y, size.y);
    }

    private Point computeButtonSize () {
        GC gc = new GC(this.button);
        Point labelSize;
        try {
            gc.setAntialias(SWT.ON);
            gc.setFont(this.button.getFont());
            labelSize = gc.stringExtent(this.label);
        } finally {
            gc.dispose();
        }

        // The label is drawn rotated, so the width is the text height and the height is the text
        // width plus a 4-unit margin plus a square as tall as the text for the arrow; a 60x14
        // extent gives 14 and 78, returned as 15x80.
        int width = labelSize.y;
        int height = labelSize.x + 4 + width;
        return new Point(width + 1, height + 2);
    }

    private void drawLabel (boolean alignRight, String label, GC gc) {
        // Drawing with a disposed Color would throw in SWT, so painting stops once the border
        // color is gone.
        if (this.background.isDisposed()) {
            return;
        }

        Point size = this.button.getSize();
        FontMetrics fontMetrics = gc.getFontMetrics();
        int fontDescent = fontMetrics.getDescent();

        Point labelSize = gc.stringExtent(label);
        int margin = 4;
        int width = margin + labelSize.y;
        int height = labelSize.x + width;

        // Draw border
        gc.setBackground(this.background);

        // A one-unit line runs the full height along the right edge for right-aligned buttons and
        // along the left edge otherwise.
        int borderX = alignRight ? size.x - 1 : 0;
        gc.fillRectangle(borderX, 0, 1, size.y);

        gc.setAntialias(SWT.ON);

        // Draw label
        Transform transform = new Transform(gc.getDevice());
        if (alignRight) {
            // Rotating by -90 makes the text read bottom to top, so the origin is moved down by
            // the text width from the centering offset, e.g. (80 - 78) / 2 = 1.
            transform.translate(0, (size.y - height) / 2 + labelSize.x);
            transform.rotate(-90);
        } else {
            // Rotating by 90 makes the text read top to bottom, with the glyphs to the left of the
            // origin, so the origin moves right by the text height plus half the margin.
            transform.translate(labelSize.y + margin / 2, (size.y - height) / 2);
            transform.rotate(90);
        }
        gc.setTransform(transform);

        gc.drawString(label, 0, 0, true);
        // fillPolygon paints with the background color, so the foreground is copied into it to
        // draw the arrow in the text color.
        gc.setBackground(gc.getForeground());
        // In rotated coordinates the triangle is one text height wide and centered that far past
        // the text plus margin; its base sits at the text height minus the font descent and its
        // tip at 1.
        int arrowX = labelSize.x + margin + labelSize.y / 2;
        gc.fillPolygon(new int[]{
                arrowX - labelSize.y / 2,
                labelSize.y - fontDescent,
                arrowX + labelSize.y / 2,
                labelSize.y - fontDescent,
                arrowX,
                1});
        // Clearing and then disposing the transform keeps later painting on this GC unrotated and
        // releases the native object.
        gc.setTransform(null);
        transform.dispose();
    }
}

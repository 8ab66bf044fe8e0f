/*
 * Wraps another cell renderer and, when the cell is checked, also draws a checkbox over the row.
 * Both the delegate's content and the box are vertically centred in the event's area using the
 * fixed row height. All checkbox sizes are multiplied by the column factory's scale, and the
 * reported width grows by the same amount when checked.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class CheckmarkCellRenderer implements CellRenderer {
  final int rowHeight;
  final CellRenderer delegate;
  final boolean checked;
  final int offset;
  final boolean selected;
  final ColumnFactory factory;

  CheckmarkCellRenderer(final ColumnFactory factory, final int rowHeight, final CellRenderer delegate, final boolean checked, final int offset, final boolean selected) {
    this.factory = factory;
    this.rowHeight = rowHeight;
    this.delegate = delegate;
    this.checked = checked;
    this.offset = offset;
    this.selected = selected;
  }

  @Override
  public void paint(final int x, final int y, final int w, @NotNull final Event event) {
    // vertically centred inside the row
    final int focusY = y + (event.height - this.rowHeight) / 2;
    final GC gc = event.gc;
    // The delegate paints at its own width, not the w passed in, so a narrower or wider cell does
    // not stretch its content.
    this.delegate.paint(x, focusY, this.delegate.getWidth(), event);
    if (this.checked) {
      // With scale 2 the box is 32 pixels square and starts 4 pixels right of x + offset; at scale
      // 1 it is 16 square, 2 right.
      CheckboxPainter.drawCheckbox(x + this.offset + 2 * this.factory.scale, focusY, 16 * this.factory.scale, this.selected, true, gc);
    }
  }

  @Override
  public int getWidth() {
    // The 18 scaled pixels cover the 16-pixel box plus its 2-pixel lead; an unchecked cell is
    // exactly as wide as its delegate.
    return this.delegate.getWidth() + (this.checked ? (18 * this.factory.scale) : 0);
  }

  @Override
  public int getHeight() {
    return rowHeight;
  }
}

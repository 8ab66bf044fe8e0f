/*
 * Base class for graph table columns. Subclasses must supply createValue, draw, prepare and
 * appendText, while measure and update do nothing unless overridden. Each column carries a
 * package-visible index and two flags, visible and enabled, which both start true. Code in the
 * package can set visible directly or through its setter, but enabled changes only through
 * setEnabled.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class GraphColumnBase {

    /**
     * Not set by the constructor, so it stays zero until code in the package assigns it.
     */
    int index;

    boolean visible = true;

    private boolean enabled = true;

    protected GraphColumnBase() {
    }

    @NotNull
    protected abstract IntegerWrapper createValue(@NotNull ColumnValue item, int totalWidth, boolean isLast, org.eclipse.swt.graphics.GC gc, Display display, Event event);

    protected void measure(List items, int heightHint, int widthHint, int maxWidth,
                           int paddingLeft, boolean isLast, boolean isScrolled, Color color1, Color color2, org.eclipse.swt.graphics.GC gc, Event hints) {
    }

    protected abstract void draw(GraphItem obj, @NotNull ColumnValue marks, int xPosition, int top, int bottom, int left,
                                 int right, int rowWidth, boolean detached, boolean rowUpdated, boolean focused, Color color1,
                                 Color color2, org.eclipse.swt.graphics.GC gc, Display display, Event event);

    protected abstract void prepare();

    protected void update(GraphItem item, int state, MessageSink sink, MutableBoolean focusRecycled) {
    }

    /**
     * Writes this column's text for the item into the given builder rather than returning it.
     */
    public abstract void appendText(GraphItem item, StringBuilder sb);

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean z) {
        visible = z;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean z) {
        enabled = z;
    }
}

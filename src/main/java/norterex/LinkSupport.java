/*
 * Attaches one listener to a StyledText for mouse-up, mouse-move and menu-detect events. It finds
 * the link under the pointer as the String data of the style range at that character offset.
 * install creates the instance and registers the listener; dispose removes that same listener
 * object and resets the tooltip and cursor.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the link ranges of a {@link StyledText} (written by {@link StyledMessage}) work: a click
 * follows the link, hovering shows its tooltip and the hand cursor, the context menu offers its
 * entries. Dispose removes the listeners again.
 */
public final class LinkSupport {
    @NotNull
    private final StyledText text;
    @NotNull
    private final LinkHandler handler;
    /**
     * Kept in a field because removeListener needs the very object that addListener got, and a
     * fresh this::handleEvent would be a different object.
     */
    private final Listener listener = this::handleEvent;
    private static final int[] EVENTS = {SWT.MouseUp, SWT.MouseMove, SWT.MenuDetect};

    private LinkSupport(@NotNull StyledText text, @NotNull LinkHandler handler) {
        this.text = text;
        this.handler = handler;
    }

    @NotNull
    public static LinkSupport install(@NotNull StyledText text, @NotNull LinkHandler handler) {
        final LinkSupport support = new LinkSupport(text, handler);
        for (int type : EVENTS) {
            text.addListener(type, support.listener);
        }
        return support;
    }

    public void dispose() {
        // Once the widget is disposed, calls on it would throw, so there is nothing left to undo.
        if (text.isDisposed()) {
            return;
        }
        for (int type : EVENTS) {
            text.removeListener(type, listener);
        }
        text.setToolTipText(null);
        text.setCursor(null);
    }

    /** The link at the point (control coordinates), or null. */
    @Nullable
    String getLinkAt(int x, int y) {
        final int offset = text.getOffsetAtPoint(new Point(x, y));
        // getOffsetAtPoint returns -1 when the point is not over a character, for example past the
        // end of a line.
        if (offset < 0) {
            return null;
        }
        final StyleRange range = text.getStyleRangeAtOffset(offset);
        // Only ranges whose data is a String count as links; other style ranges, or none, give
        // null.
        return range != null && range.data instanceof String link ? link : null;
    }

    private void handleEvent(@NotNull Event event) {
        switch (event.type) {
            case SWT.MouseUp -> {
                final String link = getLinkAt(event.x, event.y);
                // Only a left click with no text selected follows the link, so dragging to select
                // text across a link does not open it.
                if (link != null && event.button == 1 && text.getSelectionCount() == 0) {
                    handler.openLink(link, null);
                }
            }
            case SWT.MouseMove -> {
                final String link = getLinkAt(event.x, event.y);
                // Runs on every move, so leaving a link immediately restores the default cursor
                // and clears the tooltip.
                text.setCursor(link != null ? text.getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
                text.setToolTipText(link != null ? handler.getLinkTooltip(link) : null);
            }
            case SWT.MenuDetect -> {
                // Menu-detect coordinates are display coordinates and must be turned into control
                // coordinates for the offset lookup.
                final Point point = text.toControl(event.x, event.y);
                final String link = getLinkAt(point.x, point.y);
                if (link == null) {
                    return;
                }
                // Cancelling the event suppresses the widget's own context menu, so only the link
                // menu appears; without a link the event is left alone.
                event.doit = false;
                Popups.show(builder -> handler.populateLinkMenu(link, null, builder, text),
                        new Point(event.x, event.y), text.getShell());
            }
            default -> {
            }
        }
    }
}

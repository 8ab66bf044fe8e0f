package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.widgets.Event;

/**
 * Paints a graph row's text, as its text provider writes it, run by run with the event's GC in the
 * GC's foreground color; bold runs use a bold variant of the GC's font. The table search reads the
 * rows' text through it too.
 */
public final class RowTextPainter {
    @NotNull
    private final RowTextProvider textProvider;
    @Nullable
    private Font boldFont;

    public RowTextPainter(@NotNull RowTextProvider textProvider) {
        this.textProvider = textProvider;
    }

    /** The row's text as plain text. */
    @NotNull
    public String getText(@NotNull Object row) {
        final MessageBuffer buffer = new MessageBuffer();
        textProvider.appendRowText(row, false, buffer);
        return buffer.getText();
    }

    /**
     * Paints the row's text at x, y, clipped to maxWidth, and returns the width the whole text
     * needs, so a caller can tell it was cut off.
     */
    public int paintText(@NotNull Object row, int x, int y, int maxWidth, boolean collapsed, @NotNull Event event) {
        final GC gc = event.gc;
        final MessageBuffer buffer = new MessageBuffer();
        textProvider.appendRowText(row, collapsed, buffer);

        final Font normalFont = gc.getFont();
        final org.eclipse.swt.graphics.Rectangle clip = gc.getClipping();
        gc.setClipping(x, clip.y, Math.max(0, maxWidth), clip.height);
        int width = 0;
        try {
            for (MessageBuffer.Run run : buffer.getRuns()) {
                final String text = run.text().replace('\n', ' ');
                final boolean createsBoldFont = run.bold() && (boldFont == null || boldFont.isDisposed());
                gc.setFont(run.bold() ? getBoldFont(gc) : normalFont);
                if (createsBoldFont && event.widget != null) {
                    final Font createdFont = boldFont;
                    event.widget.addListener(SWT.Dispose, e -> createdFont.dispose());
                }
                final Point extent = gc.textExtent(text);
                if (width < maxWidth)
                    gc.drawString(text, x + width, y, true);
                width += extent.x;
            }
        }
        finally {
            gc.setFont(normalFont);
            gc.setClipping(clip);
        }
        return width;
    }

    @NotNull
    private Font getBoldFont(@NotNull GC gc) {
        if (boldFont == null || boldFont.isDisposed()) {
            final FontData[] data = gc.getFont().getFontData();
            for (FontData fontData : data) {
                fontData.setStyle(fontData.getStyle() | SWT.BOLD);
            }
            boldFont = new Font(gc.getDevice(), data);
        }
        return boldFont;
    }
}

package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The fonts text viewers show file content with: the text components' font (of the system font's
 * size), plain and bold, made again when the font name setting changed. Disposed with the display.
 */
public final class ContentFactory {
    private final Display display;
    private final Supplier<String> fontName;
    private String currentName;
    private Font font;
    private Font boldFont;

    public ContentFactory(@NotNull Display display, @NotNull Supplier<String> fontName) {
        this.display = display;
        this.fontName = fontName;
        update();
        display.disposeExec(this::dispose);
    }

    /** Makes the fonts again when the font name setting changed; true when it did. */
    public boolean update() {
        String name = fontName.get();
        if (name.equals(currentName)) {
            return false;
        }
        dispose();
        currentName = name;
        int height = display.getSystemFont().getFontData()[0].getHeight();
        font = new Font(display, new FontData(name, height, SWT.NORMAL));
        boldFont = new Font(display, new FontData(name, height, SWT.BOLD));
        return true;
    }

    @NotNull
    public Font getFont() {
        return font;
    }

    @NotNull
    public Font getBoldFont() {
        return boldFont;
    }

    private void dispose() {
        if (font != null) {
            font.dispose();
            boldFont.dispose();
        }
    }
}

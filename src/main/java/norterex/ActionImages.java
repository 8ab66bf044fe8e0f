/*
 * Both getters return the same static image, created on first use on the calling thread's display.
 * Display.getCurrent() is null off a UI thread, which is what yields the null result.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Nullable;

/**
 * The images of the change navigation actions: blank placeholders until the product's images are
 * there; null without a display.
 */
final class ActionImages {
    private static Image blank;

    private ActionImages() {
    }

    @Nullable
    static Image getPreviousChangeImage() {
        return getBlank();
    }

    @Nullable
    static Image getNextChangeImage() {
        return getBlank();
    }

    @Nullable
    private static synchronized Image getBlank() {
        final Display display = Display.getCurrent();
        if (display == null) {
            return null;
        }
        if (blank == null || blank.isDisposed()) {
            // A new ImageData starts with all its bytes zero, so every pixel uses palette index 0
            // (white), which the next line makes transparent.
            final ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] {new RGB(255, 255, 255), new RGB(0, 0, 0)}));
            data.transparentPixel = 0;
            blank = new Image(display, data);
        }
        return blank;
    }
}

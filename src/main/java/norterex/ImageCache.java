package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Images a window draws (avatars, icons), made for one display.
 */
public final class ImageCache {
    private final Display display;

    public ImageCache(@NotNull Display display) {
        this.display = display;
    }
}

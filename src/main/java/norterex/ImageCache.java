package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Images a window draws (avatars, icons), made for one display from their files once each and
 * disposed with the window's shell. Used on the UI thread only.
 */
public final class ImageCache {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.images");
    private final Display display;
    private final Map<Path, Image> images = new HashMap<>();

    public ImageCache(@NotNull Shell shell) {
        this.display = shell.getDisplay();
        shell.addListener(SWT.Dispose, event -> images.values().stream().filter(Objects::nonNull).forEach(Image::dispose));
    }

    /** The image of the file; null when the file is no image SWT reads. */
    @Nullable
    public Image get(@NotNull Path file) {
        if (!images.containsKey(file)) {
            Image image = null;
            try {
                image = new Image(display, file.toString());
            } catch (SWTException e) {
                LOG.warn("Image " + file + " could not be read: " + e.getMessage());
            }
            images.put(file, image);
        }
        return images.get(file);
    }
}

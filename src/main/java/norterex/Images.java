package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The images of dialogs; the program has none of its own, so each is a blank placeholder.
 */
public final class Images {
    private static Image openRepository;

    private Images() {
    }

    @NotNull
    public static synchronized Image getOpenRepositoryImage() {
        if (openRepository == null || openRepository.isDisposed()) {
            openRepository = new Image(Display.getDefault(), 1, 1);
        }
        return openRepository;
    }
}

package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The product logo shown at the top of the About page; a blank image until the artwork is added.
 */
public final class Logos {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 80;

    private Logos() {
    }

    @NotNull
    public static Image create() {
        return new Image(Display.getCurrent(), WIDTH, HEIGHT);
    }
}

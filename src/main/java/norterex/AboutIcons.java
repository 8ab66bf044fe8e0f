package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The window icon of the About page; a blank image until the artwork is added, made once.
 */
public final class AboutIcons {
    private static Image icon;

    private AboutIcons() {
    }

    @NotNull
    public static Image getIcon() {
        if (icon == null || icon.isDisposed()) {
            icon = new Image(Display.getCurrent(), 32, 32);
        }
        return icon;
    }
}

/*
 * Wraps the system menu of the current display in an AppMenu.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the macOS application menu from the system menu.
 */
public final class AppMenuFactory {
    private AppMenuFactory() {
    }

    @NotNull
    public static AppMenu create(@NotNull RepositoryRef repositoryRef, @Nullable Image image, @Nullable Object parent, @NotNull MenuActions actions) {
        // Display.getCurrent() is null off a UI thread, so create must be called on one.
        return new AppMenu(Display.getCurrent().getSystemMenu());
    }
}

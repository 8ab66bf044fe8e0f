package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The display widgets are made on, set once at start.
 */
public final class DisplayHelper {
    private static volatile Display display;

    private DisplayHelper() {
    }

    public static void init(@NotNull Display value) {
        display = value;
    }

    @Nullable
    public static Display getDisplay() {
        return display;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The display the program's windows are made on, registered once by the launcher.
 */
public final class ScreenRegistry {
    private static volatile DisplayWrapper current;

    private ScreenRegistry() {
    }

    public static void register(@NotNull DisplayWrapper display) {
        current = display;
    }

    @Nullable
    public static DisplayWrapper get() {
        return current;
    }
}

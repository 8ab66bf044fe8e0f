package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapts a caller's feedback sink for a background step: messages go to it, and with no sink
 * they go to the log ({@link ProgressMonitor2#DEFAULT}).
 */
public final class ProgressAdapter {
    private ProgressAdapter() {
    }

    public static @NotNull ProgressMonitor2 adapt(@Nullable ProgressMonitor2 monitor) {
        return monitor != null ? monitor : ProgressMonitor2.DEFAULT;
    }
}

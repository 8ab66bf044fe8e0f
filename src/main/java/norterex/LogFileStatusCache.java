package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The log window's file status cache.
 */
final class LogFileStatusCache implements FileStatusCache {
    private final UiContext uiContext;

    LogFileStatusCache(@NotNull UiContext uiContext) {
        this.uiContext = uiContext;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands URLs to the desktop; before the launcher set a {@link DesktopHandler} they are only logged.
 */
public final class DesktopIntegration {
    private static volatile DesktopHandler handler;

    private DesktopIntegration() {
    }

    public static void setHandler(@NotNull DesktopHandler desktopHandler) {
        handler = desktopHandler;
    }

    public static void openUrl(@NotNull String url) {
        final DesktopHandler current = handler;
        if (current == null) {
            LogFactory.getLogger("norterex.desktop").warn("no desktop yet to open " + url);
            return;
        }
        current.openUrl(url);
    }
}

/*
 * Opens a URL by running the desktop opener through the options' execute, logging a failure
 * instead of raising it.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Opens URLs with the desktop's opener (the setting desktop.opener), which starts the browser.
 */
public final class DesktopHandler {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.desktop");
    private final Options options;

    public DesktopHandler(@NotNull Options options) {
        this.options = options;
    }

    public void openUrl(@NotNull String url) {
        options.execute(() -> {
            try {
                // The IOException is caught inside the task, so a failed open only leaves a
                // warning with the URL and the reason.
                ExternalToolHandlers.openWithDesktop(url);
            } catch (IOException e) {
                LOG.warn("could not open " + url + ": " + e.getMessage());
            }
        });
    }
}

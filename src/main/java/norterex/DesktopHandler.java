package norterex;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;

/**
 * Opens URLs with the desktop's browser (SWT {@link Program}) on the UI thread.
 */
public final class DesktopHandler {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.desktop");
    private final Options options;

    public DesktopHandler(@NotNull Options options) {
        this.options = options;
    }

    public void openUrl(@NotNull String url) {
        options.execute(() -> {
            if (!Program.launch(url)) {
                LOG.warn("could not open " + url);
            }
        });
    }
}

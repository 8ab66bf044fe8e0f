package norterex;

import com.miratra.norterex.NorteRexApp;

import org.jetbrains.annotations.NotNull;

/**
 * The window manager's listener on the window host: logs the views that open and close and ends
 * the program when its last view is closed.
 */
public final class ViewsListener {
    private final NorteRexApp app;

    public ViewsListener(@NotNull UrlValidator windowManager, @NotNull NorteRexApp app) {
        this.app = app;
    }

    public void viewAdded(@NotNull AppView view) {
        UrlValidator.LOG.debug("View opened: " + view);
    }

    public void viewRemoved(@NotNull AppView view, boolean last) {
        UrlValidator.LOG.debug("View closed: " + view);
        if (last) {
            app.getShutdownHandler().run();
        }
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The tray icon's behaviour (macOS only): a click hands over to the app's tray handler.
 */
public final class TrayIcon {
    private final Runnable handler;
    private final UiContext uiContext;

    public TrayIcon(@NotNull Runnable handler, @NotNull UiContext uiContext) {
        this.handler = handler;
        this.uiContext = uiContext;
    }

    public void clicked() {
        handler.run();
    }
}

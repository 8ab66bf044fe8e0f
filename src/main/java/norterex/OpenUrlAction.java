package norterex;

import java.io.IOException;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Opens a URL in the desktop's browser, through the desktop's opener (the setting desktop.opener).
 * When the opener cannot be started, an error box with the given title names the URL.
 */
public final class OpenUrlAction extends LoggingInit {
    private final String url;
    private final String errorTitle;
    private final UiContext uiContext;

    public OpenUrlAction(@NotNull String text, @NotNull String url, @NotNull String errorTitle, @NotNull UiContext uiContext) {
        super(text);
        this.url = url;
        this.errorTitle = errorTitle;
        this.uiContext = uiContext;
    }

    public OpenUrlAction(@NotNull String text, @NotNull String url, @NotNull String errorTitle, @NotNull Shell shell) {
        this(text, url, errorTitle, new ShellContext(shell));
    }

    @Override
    protected void perform() {
        try {
            ExternalToolHandlers.openWithDesktop(url);
        } catch (IOException e) {
            MessageDialogs.showError("openUrl", errorTitle, "No browser could be opened for " + url + ".", e.getMessage(), false, uiContext);
        }
    }
}
